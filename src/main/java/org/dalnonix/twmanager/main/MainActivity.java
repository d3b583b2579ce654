/*
 * Shows the saved set-top-box devices in a list and lets the user connect to, edit, add or remove
 * them. onCreate registers the crash handler, records this activity with ActivityManager and gives
 * MessageHandler a Handler before it builds the list. A short tap checks the network. A background
 * thread then stops the telnet and FTP managers, connects the device and posts back to open
 * STBConnectionActivity. The devices field is the adapter's backing list, so every change refills
 * it in place and notifies the adapter.
 */
package org.dalnonix.twmanager.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.core.ActivityManager;
import org.dalnonix.twmanager.core.FtpServerManager;
import org.dalnonix.twmanager.core.MessageHandler;
import org.dalnonix.twmanager.device.STBDevice;
import org.dalnonix.twmanager.device.STBDeviceAdapter;
import org.dalnonix.twmanager.device.STBDeviceDialog;
import org.dalnonix.twmanager.device.STBDeviceManager;
import org.dalnonix.twmanager.device.connection.STBConnectionActivity;
import org.dalnonix.twmanager.telnet.TelnetManager;

public class MainActivity extends Activity {

    private STBDeviceAdapter stbDeviceAdapter;
    private Handler handler;
    private List<STBDevice> devices = new ArrayList<STBDevice>();

    /**
     * The Handler is created here on the UI thread, so work posted to it, both by MessageHandler
     * and by the connect thread, runs on that thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Register exception handler
        ExceptionHandler.register();
        // Save apps main activity for later use
        ActivityManager.getInstance().setMainActivity(this);
        ActivityManager.getInstance().add(this);
        // create handler which will be used to handle messages from thread
        handler = new Handler();
        // init messageHandler
        MessageHandler.getInstance().init(handler);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.app_name);
        final ListView listView = (ListView) findViewById(R.id.devicesListView);

        // The manager's devices are copied into this list, which the adapter holds; refreshDevices
        // repeats the same refill.
        devices.clear();
        devices.addAll(STBDeviceManager.getInstance().getDevices());

        stbDeviceAdapter = new STBDeviceAdapter(this, R.layout.stb_item, devices);
        listView.setAdapter(stbDeviceAdapter);
        listView.setTextFilterEnabled(true);

        // on short click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object o = listView.getItemAtPosition(position);
                // Only STBDevice rows start a connection; any other item is ignored.
                if (o instanceof STBDevice) {
                    connectToDevice((STBDevice) o);
                }

            }

        });

        // on long click
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean res = true;
                Object o = listView.getItemAtPosition(position);
                if (o instanceof STBDevice) {
                    showSTBDeviceMenu(view, (STBDevice) o);
                    res = true;
                } else {
                    // Returning false for a row that is not a device leaves the long click
                    // unconsumed.
                    res = false;
                }
                return res;
            }

        });

        // Show about box if needed
        if (ActivityManager.getInstance().needShowAboutOnStartup(this)) {
            ActivityManager.getInstance().showAbout(this);
        }
    }

    /**
     * The network check runs on the calling thread and returns early after showing the error. The
     * connection itself is made on a new thread.
     */
    protected void connectToDevice(final STBDevice device) {
        try {
            checkNetwork();
        } catch (IOException ioe) {
            MessageHandler.getInstance().showError(ioe);
            return;
        }

        new Thread() {
            public void run() {
                // Both managers are stopped before the new connection is made; onDestroy stops the
                // same pair.
                TelnetManager.getInstance().stop();
                FtpServerManager.getInstance().stop();

                try {
                    device.connect();
                } catch (InterruptedException ie) {
                    // When connecting fails, the error is shown and the connection screen is never
                    // opened.
                    MessageHandler.getInstance().showError(R.string.msg_cannot_connect, ie);
                    return;
                }

                // The next screen is opened on the UI thread by posting through the handler
                // created in onCreate.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(MainActivity.this, STBConnectionActivity.class);
                        // The device travels as an intent extra, so putExtra accepts it only as a
                        // Serializable or Parcelable value.
                        intent.putExtra(STBConnectionActivity.STB_DEVICE_TO_CONNECT, device);
                        startActivity(intent);
                    }
                });
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    protected void showSTBDeviceMenu(View v, final STBDevice device) {
        PopupMenu popup = new PopupMenu(this, v);

        // The listener is attached before the menu is inflated and shown, so every item click
        // reaches it.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean res = true;
                switch (item.getItemId()) {
                case R.id.menu_edit_device:
                    showSTBDeviceEditor(device);
                    break;
                case R.id.menu_remove_device:
                    deleteDevice(device);
                    break;
                // Unknown items return false, so the popup does not treat them as handled.
                default:
                    res = false;
                }
                return res;
            }
        });

        popup.inflate(R.menu.stbdevice);
        popup.show();
    }

    /**
     * The same list object the adapter holds is refilled and the adapter is notified; assigning a
     * new list to the field would leave the adapter showing the old one.
     */
    protected void refreshDevices() {
        devices.clear();
        devices.addAll(STBDeviceManager.getInstance().getDevices());
        stbDeviceAdapter.notifyDataSetChanged();
    }

    protected void deleteDevice(final STBDevice device) {
        // The device is removed only after the user confirms, and the list is then refreshed.
        MessageHandler.getInstance().showAreYouSureDialog(this, R.string.delete, new Runnable() {

            @Override
            public void run() {
                STBDeviceManager.getInstance().remove(device);
                refreshDevices();
            }
        });
    }

    protected void showSTBDeviceEditor(STBDevice device) {
        final STBDeviceDialog dlg = new STBDeviceDialog(this, device, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list is refreshed after the dialog's button is pressed, so changes made
                // through the dialog show up.
                refreshDevices();
            }
        });

        dlg.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
        case R.id.menu_add_device:
            // Adding a device reuses the same editor with a newly built device.
            showSTBDeviceEditor(new STBDevice("{}", ""));
            break;
        case R.id.menu_about:
            ActivityManager.getInstance().showAbout(this);
            break;
        case R.id.menu_exit:
            ActivityManager.getInstance().finishAll();
            break;
        default:
            res = super.onOptionsItemSelected(item);
            break;
        }
        return res;
    }

    private void checkNetwork() throws IOException {
        // The connectivity service is fetched through the main activity stored in ActivityManager,
        // not through this instance.
        ConnectivityManager cm = (ConnectivityManager) ActivityManager.getInstance().getMainActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing active network, or one that is neither connected nor connecting, raises an
        // IOException carrying the localized message.
        if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
            throw new IOException(getResources().getString(R.string.msg_no_network));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            checkNetwork();
        } catch (IOException e) {
            // onStart only shows the error; the list is still shown.
            MessageHandler.getInstance().showError(e);
        }
    }

    @Override
    protected void onDestroy() {
        // The managers are stopped on a separate thread, and super.onDestroy does not wait for
        // that thread to finish.
        new Thread() {
            public void run() {
                TelnetManager.getInstance().stop();
                FtpServerManager.getInstance().stop();
            }
        }.start();
        super.onDestroy();
    }
}
