/*
 * Builds an add-or-edit dialog for a device, where an empty ID means a new device. The constructor
 * creates the dialog, inflates its form and fills the fields from the device's stored settings,
 * with defaults for a new device. On OK the name is checked for uniqueness and emptiness and both
 * ports must parse. Only then are all values written into the device, the device is saved through
 * STBDeviceManager, and the caller's listener is run.
 */
package org.dalnonix.twmanager.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import static org.dalnonix.twmanager.cfg.PreferenceConstants.*;

import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.core.MessageHandler;

public class STBDeviceDialog {
	public static final String STB_NEW_DEVICE = "STB_NEW_DEVICE";
	public static final String STB_DEVICE_TO_EDIT = "STB_DEVICE_TO_EDIT";
	
	private AlertDialog alertDialog;
	private EditText nameEdit;
	private EditText ipAddressEdit;
	private EditText userNameEdit;
	private EditText passwordEdit;
	private EditText telnetPortEdit;
	private EditText ftpCtrlPortEdit;
	private DialogInterface.OnClickListener onPositiveClick;

	public STBDeviceDialog(final Context context, final STBDevice stbDevice, final DialogInterface.OnClickListener onPositiveClick) {
		// Decides the title and the default user name shown below.
		boolean newDevice = stbDevice.getId().isEmpty();

		this.onPositiveClick = onPositiveClick;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder
			.setTitle(newDevice ? R.string.add_device : R.string.edit_device)
			.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
			    	// Try to update the existing record
			    	String newName = nameEdit.getText().toString();
			    	// Case-insensitive check against every saved device except this one; it runs
			    	// before the empty-name check, so that check is reached only for a name no
			    	// other device holds.
			    	if (!STBDeviceManager.getInstance().isUnique(stbDevice, newName)) {
						MessageHandler.getInstance().showError(context.getResources().getString(R.string.msg_already_exists));
			    	}
			    	else if (newName.isEmpty()) {
						MessageHandler.getInstance().showError(context.getResources().getString(R.string.msg_name_empty));
			    	}
			    	else {
						// Port fields must hold a decimal integer; otherwise the error is shown
						// and nothing is written.
						int telnetPort;
						int ftpCtrlPort;
						try {
							telnetPort = Integer.parseInt(telnetPortEdit.getText().toString());
							ftpCtrlPort = Integer.parseInt(ftpCtrlPortEdit.getText().toString());
						} catch (NumberFormatException e) {
							MessageHandler.getInstance().showError(e);
							return;
						}
						// Nothing is written until both ports have parsed, so a bad port leaves
						// the device untouched.
						stbDevice.setName(newName);
						stbDevice.setStringToPref(P_STB_IP_ADDRESS, ipAddressEdit.getText().toString());
						stbDevice.setStringToPref(P_TELNET_USER, userNameEdit.getText().toString());
						// The one user name field is stored under both the telnet and the FTP
						// client keys.
						stbDevice.setStringToPref(P_FTP_CLIENT_USER, userNameEdit.getText().toString());
						stbDevice.setStringToPref(P_TELNET_PASSWORD, passwordEdit.getText().toString());
						// The same password goes to both keys; setStringToPref encodes each
						// because both keys carry the password suffix.
						stbDevice.setStringToPref(P_FTP_CLIENT_PASSWORD, passwordEdit.getText().toString());
						stbDevice.setIntToPref(P_TELNET_PORT, telnetPort);
						stbDevice.setIntToPref(P_FTP_CLIENT_CTRL_PORT, ftpCtrlPort);
						// save() gives a new device a random UUID before writing it, so getId() is
						// non-empty afterwards.
						STBDeviceManager.getInstance().save(stbDevice);
						// The caller's listener runs only after a successful save, never on a
						// validation error.
						STBDeviceDialog.this.onPositiveClick.onClick(dialog, id);
				}
			}})
	    	.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
			    }
        });

		alertDialog = builder.create();

		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and attached to the already created dialog, before the fields
		// are looked up.
		View view = inflater.inflate(R.layout.stbdevice_dialog, null);
		alertDialog.setView(view);
		nameEdit = (EditText) view.findViewById(R.id.deviceNameEdit);
		ipAddressEdit = (EditText) view.findViewById(R.id.deviceIpAddressEdit);
		userNameEdit = (EditText) view.findViewById(R.id.userNameEdit);
		passwordEdit = (EditText) view.findViewById(R.id.passwordEdit);
		telnetPortEdit = (EditText) view.findViewById(R.id.telnetPortEdit);
		ftpCtrlPortEdit = (EditText) view.findViewById(R.id.ftpCtrlPortEdit);
		
		nameEdit.setText(stbDevice.getName());
		nameEdit.selectAll();
		ipAddressEdit.setText(stbDevice.getStringFromPref(P_STB_IP_ADDRESS));
		// A new device gets "root" as its user name; an existing one shows its stored telnet user.
		userNameEdit.setText(newDevice ? "root" : stbDevice.getStringFromPref(P_TELNET_USER));
		passwordEdit.setText(stbDevice.getStringFromPref(P_TELNET_PASSWORD));
		// Read as a string; a missing key gives "", which falls back to the default port constant.
		String telnetPort = stbDevice.getStringFromPref(P_TELNET_PORT);
		if (telnetPort == null || telnetPort.isEmpty()) {
			telnetPort = Integer.toString(DEFAULT_TELNET_PORT);
		}
		telnetPortEdit.setText(telnetPort);
		String ftpCtrlPort = stbDevice.getStringFromPref(P_FTP_CLIENT_CTRL_PORT);
		if (ftpCtrlPort == null || ftpCtrlPort.isEmpty()) {
			ftpCtrlPort = Integer.toString(DEFAULT_FTP_CLIENT_CTRL_PORT);
		}
		ftpCtrlPortEdit.setText(ftpCtrlPort);
	}

	public void show() {
		alertDialog.show();
	}
}
