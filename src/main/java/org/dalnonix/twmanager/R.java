package org.dalnonix.twmanager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int collapsed_height=0x7f010000;
        public static final int drag_scroll_start=0x7f010001;
        public static final int max_drag_scroll_speed=0x7f010002;
        public static final int float_background_color=0x7f010003;
        public static final int remove_mode=0x7f010004;
        public static final int track_drag_sort=0x7f010005;
        public static final int float_alpha=0x7f010006;
        public static final int slide_shuffle_speed=0x7f010007;
        public static final int remove_animation_duration=0x7f010008;
        public static final int drop_animation_duration=0x7f010009;
        public static final int drag_enabled=0x7f01000a;
        public static final int sort_enabled=0x7f01000b;
        public static final int remove_enabled=0x7f01000c;
        public static final int drag_start_mode=0x7f01000d;
        public static final int drag_handle_id=0x7f01000e;
        public static final int fling_handle_id=0x7f01000f;
        public static final int click_remove_id=0x7f010010;
        public static final int use_default_controller=0x7f010011;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int add=0x7f020001;
        public static final int calendar_icon=0x7f020002;
        public static final int channel=0x7f020003;
        public static final int downarrow=0x7f020004;
        public static final int epg=0x7f020005;
        public static final int file=0x7f020006;
        public static final int folder=0x7f020007;
        public static final int ic_action_search=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int merge=0x7f02000a;
        public static final int newfolder=0x7f02000b;
        public static final int offset=0x7f02000c;
        public static final int open=0x7f02000d;
        public static final int reminders=0x7f02000e;
        public static final int save=0x7f02000f;
        public static final int stbdevice=0x7f020010;
        public static final int up_folder=0x7f020011;
        public static final int upload=0x7f020012;
        public static final int warning=0x7f020013;
    }
    public static final class id {
        public static final int ImageView01=0x7f040005;
        public static final int ScrollView01=0x7f040006;
        public static final int aboutOKButton=0x7f040008;
        public static final int aboutTextView=0x7f040007;
        public static final int channelSpinner=0x7f04000a;
        public static final int logoImageView=0x7f040009;
        public static final int pager_epg_day=0x7f04000b;
        public static final int pager_title_strip=0x7f04000c;
        public static final int textView1=0x7f04000d;
        public static final int container=0x7f04000f;
        public static final int devicesListView=0x7f04000e;
        public static final int channelItemIcon=0x7f040010;
        public static final int channelNumberLabel=0x7f040011;
        public static final int channelNameLabel=0x7f040012;
        public static final int channelsListView=0x7f040013;
        public static final int fileListView=0x7f040014;
        public static final int fileNameTextView=0x7f040015;
        public static final int fileNameEdiText=0x7f040017;
        public static final int fileFilterTextView=0x7f040016;
        public static final int fileFilterSpinner=0x7f040018;
        public static final int filePositiveButton=0x7f040019;
        public static final int fileCancelButton=0x7f04001a;
        public static final int newFolderButton=0x7f04001b;
        public static final int fileImageView=0x7f04001c;
        public static final int fileNameLabel=0x7f04001d;
        public static final int section_label=0x7f04001e;
        public static final int itemList=0x7f04001f;
        public static final int itemListView=0x7f040020;
        public static final int programRangeLabel=0x7f040021;
        public static final int gridLayout2=0x7f040022;
        public static final int programNameLabel=0x7f040023;
        public static final int programDescLabel=0x7f040024;
        public static final int reminderNameEditText=0x7f040025;
        public static final int startDateEditText=0x7f040026;
        public static final int pickStartDateButton=0x7f040027;
        public static final int startTimeEditText=0x7f040028;
        public static final int pickStartTimeButton=0x7f040029;
        public static final int endDateEditText=0x7f04002a;
        public static final int pickEndDateButton=0x7f04002b;
        public static final int endTimeEditText=0x7f04002c;
        public static final int pickEndTimeButton=0x7f04002d;
        public static final int reminderChannelLabel=0x7f04002f;
        public static final int gridLayout1=0x7f040030;
        public static final int reminderNameLabel=0x7f04002e;
        public static final int stbNameLabel=0x7f040033;
        public static final int reminderRangeLabel=0x7f040032;
        public static final int reminderStartDateLabel=0x7f040031;
        public static final int deviceNameView=0x7f040034;
        public static final int deviceNameEdit=0x7f040035;
        public static final int deviceIpAddressView=0x7f040036;
        public static final int deviceIpAddressEdit=0x7f040037;
        public static final int userNameView=0x7f040038;
        public static final int userNameEdit=0x7f040039;
        public static final int passwordView=0x7f04003a;
        public static final int passwordEdit=0x7f04003b;
        public static final int telnetPortView=0x7f04003c;
        public static final int telnetPortEdit=0x7f04003d;
        public static final int ftpCtrlPortView=0x7f04003e;
        public static final int ftpCtrlPortEdit=0x7f04003f;
        public static final int menu_add_device=0x7f040040;
        public static final int menu_about=0x7f040041;
        public static final int menu_exit=0x7f040042;
        public static final int menu_settings=0x7f040043;
        public static final int menu_import_channels=0x7f040044;
        public static final int menu_export_channels=0x7f040045;
        public static final int menu_upload_channels=0x7f040046;
        public static final int menu_dropdown_reminders=0x7f040047;
        public static final int menu_add_reminder=0x7f040048;
        public static final int menu_add_offset_prg_reminder=0x7f04004f;
        public static final int menu_add_offset_series_reminder=0x7f040050;
        public static final int menu_epg=0x7f04004c;
        public static final int menu_add_prg_reminder=0x7f04004d;
        public static final int menu_add_series_reminder=0x7f04004e;
        public static final int menu_delete_prg_reminder=0x7f040051;
        public static final int menu_upload_reminders=0x7f04004b;
        public static final int menu_offset_all_reminders=0x7f04004a;
        public static final int menu_merge_reminders=0x7f040049;
        public static final int menu_offset_reminder=0x7f040053;
        public static final int menu_delete_reminder=0x7f040054;
        public static final int menu_edit_reminder=0x7f040052;
        public static final int menu_edit_device=0x7f040055;
        public static final int menu_remove_device=0x7f040056;
        public static final int clickRemove=0x7f040000;
        public static final int flingRemove=0x7f040001;
        public static final int onDown=0x7f040002;
        public static final int onMove=0x7f040003;
        public static final int onLongPress=0x7f040004;
    }
    public static final class layout {
        public static final int about_dialog=0x7f030000;
        public static final int activity_epg=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_stbconnection=0x7f030003;
        public static final int channel_item=0x7f030004;
        public static final int channel_list=0x7f030005;
        public static final int file_dialog=0x7f030006;
        public static final int file_item=0x7f030007;
        public static final int fragment_epg=0x7f030008;
        public static final int item_list=0x7f030009;
        public static final int program_item=0x7f03000a;
        public static final int reminder_dialog=0x7f03000b;
        public static final int reminder_item=0x7f03000c;
        public static final int spinner_item=0x7f03000d;
        public static final int stb_item=0x7f03000e;
        public static final int stbdevice_dialog=0x7f03000f;
    }
    public static final class menu {
        public static final int activity_main=0x7f080000;
        public static final int activity_stbconnection=0x7f080001;
        public static final int activity_stbdevice=0x7f080002;
        public static final int fragment_channels=0x7f080003;
        public static final int fragment_reminders=0x7f080004;
        public static final int program_item=0x7f080005;
        public static final int reminder_item=0x7f080006;
        public static final int stbdevice=0x7f080007;
    }
    public static final class string {
        public static final int about=0x7f050008;
        public static final int about_text=0x7f050013;
        public static final int action_settings=0x7f05004a;
        public static final int add_device=0x7f050005;
        public static final int add_offset_prg_reminder=0x7f05004e;
        public static final int add_offset_series_reminder=0x7f05004f;
        public static final int add_prg_reminder=0x7f05004c;
        public static final int add_reminder=0x7f05001a;
        public static final int add_series_reminder=0x7f05004d;
        public static final int app_name=0x7f050000;
        public static final int are_you_sure=0x7f050032;
        public static final int cancel_button=0x7f050012;
        public static final int channel=0x7f050048;
        public static final int create_button=0x7f05003c;
        public static final int delete=0x7f05002f;
        public static final int delete_reminder=0x7f050030;
        public static final int device_ip_address=0x7f05000c;
        public static final int device_name=0x7f05000b;
        public static final int edit=0x7f05002e;
        public static final int edit_device=0x7f050007;
        public static final int edit_reminder=0x7f05001b;
        public static final int ellipsis=0x7f050022;
        public static final int end_date=0x7f050020;
        public static final int end_time=0x7f050021;
        public static final int enterFileName=0x7f050033;
        public static final int filter=0x7f050042;
        public static final int folder=0x7f050043;
        public static final int ftp_ctrl_port=0x7f050010;
        public static final int hello_world=0x7f050009;
        public static final int information=0x7f05003f;
        public static final int label_offset_time_in_minutes=0x7f05002d;
        public static final int menu_add_reminder=0x7f050023;
        public static final int menu_epg=0x7f05004b;
        public static final int menu_exit=0x7f050004;
        public static final int menu_export_channels=0x7f050041;
        public static final int menu_import_channels=0x7f050040;
        public static final int menu_merge_reminders=0x7f050024;
        public static final int menu_settings=0x7f050002;
        public static final int menu_upload_channels=0x7f050026;
        public static final int menu_upload_reminders=0x7f050025;
        public static final int msg_access_denied=0x7f050039;
        public static final int msg_already_exists=0x7f050046;
        public static final int msg_cannot_connect=0x7f050019;
        public static final int msg_cannot_save_file=0x7f050037;
        public static final int msg_channels_imported=0x7f050045;
        public static final int msg_channels_saved_to=0x7f050044;
        public static final int msg_empty_file_name=0x7f050038;
        public static final int msg_folder_creation_error=0x7f05003e;
        public static final int msg_folder_creation_ok=0x7f05003d;
        public static final int msg_missing_file=0x7f05003a;
        public static final int msg_name_empty=0x7f050047;
        public static final int msg_no_network=0x7f05002b;
        public static final int msg_restart_needed=0x7f050028;
        public static final int name=0x7f05001d;
        public static final int new_folder=0x7f05003b;
        public static final int new_folder_button=0x7f050036;
        public static final int no_button=0x7f05002a;
        public static final int offset_all_reminders=0x7f05002c;
        public static final int offset_reminder=0x7f050031;
        public static final int ok_button=0x7f050011;
        public static final int open_button=0x7f050034;
        public static final int password=0x7f05000e;
        public static final int remove_device=0x7f050006;
        public static final int save_button=0x7f050035;
        public static final int select_device=0x7f050001;
        public static final int selectdate=0x7f05001c;
        public static final int start_date=0x7f05001e;
        public static final int start_time=0x7f05001f;
        public static final int telnet_port=0x7f05000f;
        public static final int title_activity_epg=0x7f050049;
        public static final int title_activity_main=0x7f050003;
        public static final int title_activity_stbconnection=0x7f050018;
        public static final int title_activity_stbdevice=0x7f05000a;
        public static final int title_channels=0x7f050014;
        public static final int title_epg=0x7f050015;
        public static final int title_reminders=0x7f050016;
        public static final int title_restart_needed=0x7f050027;
        public static final int title_usb_disk=0x7f050017;
        public static final int user_name=0x7f05000d;
        public static final int yes_button=0x7f050029;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
    public static final class styleable {
        public static final int[] DragSortListView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011
        };
        public static final int DragSortListView_collapsed_height = 0;
        public static final int DragSortListView_drag_scroll_start = 1;
        public static final int DragSortListView_max_drag_scroll_speed = 2;
        public static final int DragSortListView_float_background_color = 3;
        public static final int DragSortListView_remove_mode = 4;
        public static final int DragSortListView_track_drag_sort = 5;
        public static final int DragSortListView_float_alpha = 6;
        public static final int DragSortListView_slide_shuffle_speed = 7;
        public static final int DragSortListView_remove_animation_duration = 8;
        public static final int DragSortListView_drop_animation_duration = 9;
        public static final int DragSortListView_drag_enabled = 10;
        public static final int DragSortListView_sort_enabled = 11;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_drag_start_mode = 13;
        public static final int DragSortListView_drag_handle_id = 14;
        public static final int DragSortListView_fling_handle_id = 15;
        public static final int DragSortListView_click_remove_id = 16;
        public static final int DragSortListView_use_default_controller = 17;
    }
}
