/*
 * Base screen for showing a list of items of type T read from the set-top box, with reading and
 * writing delegated to a processor that each subclass supplies along with the adapter and the
 * items to upload. The fragment listens for connection status events from onCreate to onDestroy.
 * onCreateView takes the device from the arguments, builds the progress monitor and binds the
 * subclass adapter. onResume closes the activity when there is no telnet connection, and otherwise
 * reloads the list on a worker thread if it is empty or stale. Results and the reboot prompt after
 * an upload come back to the UI through the shared handler.
 */
package org.dalnonix.twmanager.device.connection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.cfg.StbTools;
import org.dalnonix.twmanager.core.AndroidProgressMonitor;
import org.dalnonix.twmanager.core.MessageHandler;
import org.dalnonix.twmanager.device.STBDevice;
import org.dalnonix.twmanager.main.ExceptionHandler;
import org.dalnonix.twmanager.manager.IStatusChangeListener;
import org.dalnonix.twmanager.manager.StatusChangeEvent;
import org.dalnonix.twmanager.processors.IProcessor;
import org.dalnonix.twmanager.processors.ISaveableProcessor;
import org.dalnonix.twmanager.telnet.TelnetManager;

/**
 * A fragment representing a single STB Device detail screen. This fragment shows data of specified type of STB device.
 */
public abstract class STBDeviceFragment<T> extends Fragment implements IStatusChangeListener {

    /**
     * Bound to the looper of the thread that constructs the fragment; worker threads post adapter
     * updates and the reboot prompt through it.
     */
    protected final Handler handler = new Handler();
    /**
     * Stays null until onCreateView reads it from the fragment arguments.
     */
    private STBDevice stbDevice;
    private ListView listView;
    private ArrayAdapter<T> listAdapter;
    private IProgressMonitor progressMonitor;
    /**
     * Starts true so the first onResume loads data; volatile so a value written by statusChanged
     * on another thread is seen by onResume.
     */
    private volatile boolean needRefresh = true;

    public STBDeviceFragment() {
        ExceptionHandler.register();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From create to destroy the fragment hears connection status events. An event only marks
        // the data stale.
        TelnetManager.getInstance().addStatusChangeListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before the superclass teardown stops status events from reaching a
        // destroyed fragment.
        TelnetManager.getInstance().removeStatusChangeListener(this);
        super.onDestroy();
    }

    public STBDevice getStbDevice() {
        return stbDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments that hold a serialized STBDevice under the STB_DEVICE_TO_CONNECT key;
        // otherwise this line throws.
        stbDevice = (STBDevice) getArguments().getSerializable(STBConnectionActivity.STB_DEVICE_TO_CONNECT);

        // One monitor is shared by the read, upload and restart threads; their error paths call
        // done on it.
        progressMonitor = new AndroidProgressMonitor(this.getActivity(), false);

        View view = inflater.inflate(getLayoutResourceId(), container, false);

        listView = (ListView) view.findViewById(getListViewResourceId());

        // Kept in a field so that readItems can later replace the contents of this same adapter.
        listAdapter = createListAdapter();
        listView.setAdapter(listAdapter);

        listView.setTextFilterEnabled(true);

        return view;
    }

    /**
     * Subclasses that override the layout must also return an id that exists in that layout, or
     * the list lookup yields null.
     */
    protected int getListViewResourceId() {
        return R.id.itemListView;
    }

    protected int getLayoutResourceId() {
        return R.layout.item_list;
    }

    protected abstract ArrayAdapter<T> createListAdapter();

    /**
     * The same processor serves reads and uploads, but uploadItems writes only when it also
     * implements ISaveableProcessor.
     */
    protected abstract IProcessor<T> getInfoProcessor();

    /**
     * Called on the upload worker thread, not on the UI thread.
     */
    protected abstract List<T> getItems();

    protected ArrayAdapter<T> getListAdapter() {
        return listAdapter;
    }

    protected ListView getListView() {
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no telnet connection nothing can be read, so the screen is closed instead of
        // showing stale data.
        if (!TelnetManager.getInstance().isConnected()) {
            getActivity().finish();
        } else {
            // The flag is cleared before the read starts, so a status event that arrives during
            // the read marks the data stale again for the next resume.
            if (listAdapter.isEmpty() || needRefresh) {
                needRefresh = false;
                refreshData();
            }
        }
    }

    protected void refreshData() {
        // Without a list view there is nothing to fill yet: the adapter is cleared if it exists,
        // and the data is marked stale so the next onResume reloads it.
        if (getListView() == null) {
            if (getListAdapter() != null) {
                getListAdapter().clear();
            }

            needRefresh = true;
        } else {
            // Reading blocks, so it runs on its own thread; on an IO error or an interrupt the
            // monitor is closed and the error is shown.
            new Thread() {
                @Override
                public void run() {
                    try {
                        readItems();
                    } catch (IOException e) {
                        getProgressMonitor().done();
                        MessageHandler.getInstance().showError(e);
                    } catch (InterruptedException e) {
                        getProgressMonitor().done();
                        MessageHandler.getInstance().showError(e);
                    }
                }
            }.start();
        }
    }

    protected void readItems() throws IOException, InterruptedException {
        // Runs on the worker thread; the result is final so the posted runnable can capture it.
        final List<T> items = getInfoProcessor().readItems(getProgressMonitor());

        // The adapter backs a ListView, so it is changed only on the handler's thread; clear and
        // then addAll replace the whole list at once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listAdapter.clear();
                listAdapter.addAll(items);
            }
        });
    }

    protected IProgressMonitor getProgressMonitor() {
        return progressMonitor;
    }

    protected void askSTBReboot() {
    	// Only the Yes button starts the restart; No and any other button leave the box as it is.
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	    @Override
			public void onClick(DialogInterface dialog, int which) {
    	        switch (which){
    	        case DialogInterface.BUTTON_POSITIVE:
                    new Thread() {

                        @Override
                        public void run() {
                            // A full wake lock keeps the screen and the CPU on while the restart
                            // runs; the finally block releases it even if restart throws.
                            final PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                            final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "TwManagerLock");
                            try {
                                wakeLock.acquire();

                                StbTools.restart(getProgressMonitor());
                            } finally {
                                wakeLock.release();
                            }
                        }
                    }.start();
    	            break;

    	        case DialogInterface.BUTTON_NEGATIVE:
    	            //No button clicked
    	            break;
    	        }
    	    }
    	};

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(R.string.title_restart_needed)
    	       .setMessage(R.string.msg_restart_needed)
    	       .setIcon(R.drawable.warning)
    	       .setPositiveButton(R.string.yes_button, dialogClickListener)
    	       .setNegativeButton(R.string.no_button, dialogClickListener).show();
    }

    protected void uploadItems() {
        // For a read-only processor the upload does nothing at all.
        if (getInfoProcessor() instanceof ISaveableProcessor) {
            final ISaveableProcessor<T> saveableProcessor = (ISaveableProcessor<T>) getInfoProcessor();

            new Thread() {
                @Override
                public void run() {
                    try {
                        // The reboot prompt is posted only after writeItems returns normally, and
                        // on the handler's thread because it builds a dialog.
                        saveableProcessor.writeItems(getItems(), getProgressMonitor());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                askSTBReboot();
                            }
                        });
                    } catch (IOException e) {
                        getProgressMonitor().done();
                        MessageHandler.getInstance().showError(e);
                    } catch (InterruptedException e) {
                        getProgressMonitor().done();
                        MessageHandler.getInstance().showError(e);
                    }
                }
            }.start();
        }
    }

    @Override
    public void statusChanged(StatusChangeEvent event) {
        // Only marks the data stale; the reload happens on the next onResume.
        needRefresh = true;
    }
}
