/*
 * Shows errors as long toasts and asks yes-or-no confirmations, as a lazily created single
 * instance. init must hand it a Handler before any showError call; each toast is posted through
 * that Handler, so errors can be reported from worker threads. The Exception forms also call the
 * inherited writeToErrorLogFile.
 */
package org.dalnonix.twmanager.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.Toast;

import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.main.ExceptionHandler;

public class MessageHandler extends ExceptionHandler {
	private static MessageHandler instance;

	private Handler handler;

	public void init(Handler handler) {
		this.handler = handler;
	}

	private MessageHandler() {
	}

	public static MessageHandler getInstance() {
		if (instance == null) {
			instance = new MessageHandler();
		}
		return instance;
	}

	public void showError(final String errorMsg) {
		handler.post(new Runnable() {
			public void run() {
				// The toast text starts with Error: on its own line, followed by the message.
				Toast.makeText(
						ActivityManager.getInstance().getMainActivity().getApplicationContext(), 
						"Error:"	+ "\n" + errorMsg,
						Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	public void showError(Exception e) {
		// A null localized message shows as the text null, since it is joined into a string.
		showError(e.getLocalizedMessage());
		writeToErrorLogFile(e);
	}

	public void showError(int msgResourceId, Exception e) {
		Resources resources = ActivityManager.getInstance().getMainActivity()
				.getResources();
		String msg = resources.getString(msgResourceId);
		// The resource text and the exception message sit on separate lines.
		showError(msg + "\n" + e.getLocalizedMessage());
		writeToErrorLogFile(e);
	}

	public void showAreYouSureDialog(Activity parent,
			int titleResourceId, final Runnable onYes) {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button runs onYes; the negative button and any other value do
				// nothing.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					onYes.run();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle(titleResourceId).setMessage(R.string.are_you_sure)
				.setIcon(R.drawable.warning)
				.setPositiveButton(R.string.yes_button, dialogClickListener)
				.setNegativeButton(R.string.no_button, dialogClickListener)
				.show();
	}
}
