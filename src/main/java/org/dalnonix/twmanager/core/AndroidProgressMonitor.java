/*
 * Shows Eclipse-style progress reports in an Android ProgressDialog, so worker code written
 * against IProgressMonitor can run on Android. Each UI change is posted to a Handler, letting any
 * thread report progress. Cancellation flows back through a volatile flag that the worker polls
 * with isCanceled.
 */
package org.dalnonix.twmanager.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import org.eclipse.core.runtime.IProgressMonitor;

public class AndroidProgressMonitor implements IProgressMonitor, DialogInterface.OnCancelListener
{

	private ProgressDialog progressDialog;
	
	/**
	 * Written by the dialog's cancel callback on the UI thread and read by the worker, hence
	 * volatile.
	 */
	private volatile boolean canceled;
	
	/**
	 * Bound to the constructing thread's Looper, so the monitor must be built on a thread with
	 * one, normally the UI thread, for the posts to reach the dialog.
	 */
	Handler handler = new Handler();
	
	public AndroidProgressMonitor(Context context, boolean cancelable)
	{
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(cancelable);
		progressDialog.setOnCancelListener(this);
	}
	
	public void beginTask(final String name, final int totalWork)
	{
		handler.post(new Runnable() {
			public void run() {
				progressDialog.setTitle(name);
				progressDialog.setMessage("");
				progressDialog.setMax(totalWork);
				progressDialog.show();
			}
		});
	}
	
	public void done()
	{
		handler.post(new Runnable() {
			public void run() {
				progressDialog.dismiss();
			}
		});
	}
	
	/**
	 * Fractional work is ignored; only worked moves the bar.
	 */
	public void internalWorked(double work)
	{
		
	}
	
	public boolean isCanceled()
	{
		return canceled;
	}
	
	public void setCanceled(boolean value)
	{
		canceled = value;
	}
	
	public void setTaskName(final String name)
	{
		handler.post(new Runnable() {
			public void run() {
				progressDialog.setTitle(name);
			}
		});
	}
	
	public void subTask(final String name)
	{
		handler.post(new Runnable() {
			public void run() {
				progressDialog.setMessage(name);
			}
		});
		
	}
	
	public void worked(final int work)
	{
		handler.post(new Runnable() {
			public void run() {
				progressDialog.incrementProgressBy(work);
			}
		});
	}

	/**
	 * Fires when the user cancels a cancelable dialog, for example with Back; the worker notices
	 * at its next isCanceled check.
	 */
	public void onCancel(DialogInterface dialog)
	{
		canceled = true;
	}

	
}
