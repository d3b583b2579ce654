/*
 * Prompts for a time offset in minutes in a numeric text field. The field is pre-filled with the
 * last accepted value, kept in the activity's private preferences, or 10 if none is stored. On OK
 * the text is parsed and stored, then passed to the caller's listener. On a parse failure an error
 * is shown and the listener is not called.
 */
package org.dalnonix.twmanager.device.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.core.MessageHandler;

public class OffsetDialog {
	protected static final String P_OFFSET_MINUTES = "P_OFFSET_MINUTES";

	/**
	 * Only the builder is kept; each show() call builds and shows a dialog from it.
	 */
	private AlertDialog.Builder alertDialog;
	private OnOkClickListener onOkClickListener;

	public OffsetDialog(Activity activity, int titleStringId, OnOkClickListener onClickListener) {
		alertDialog = new AlertDialog.Builder(activity);

		alertDialog.setTitle(titleStringId);
		alertDialog.setMessage(R.string.label_offset_time_in_minutes);

		this.onOkClickListener = onClickListener;

		// Set an EditText view to get user input 
		final EditText input = new EditText(activity);
		alertDialog.setView(input);

		final SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);

		// Restore the default offset
		int defaultOffset = prefs.getInt(P_OFFSET_MINUTES, 10);
		input.setText(Integer.toString(defaultOffset));
		// Limits typing to digits, so the text cannot hold a sign; parsing can still fail on an
		// empty field or an overflow such as "99999999999".
		input.setKeyListener(DigitsKeyListener.getInstance());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.selectAll();

		alertDialog.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				int offset;
				try {
					offset = Integer.parseInt(input.getText().toString());
				    SharedPreferences.Editor prefsEditor = prefs.edit();
				    prefsEditor.putInt(P_OFFSET_MINUTES, offset);
				    // The value is stored only after it parses, so the next dialog starts from the
				    // last accepted offset.
				    prefsEditor.commit();
				} catch (NumberFormatException e) {
					MessageHandler.getInstance().showError(e);
					return;
				}
				// Runs outside the try block and is reached only when parsing succeeded.
				OffsetDialog.this.onOkClickListener.onOkClick(offset);
			}
		});

		alertDialog.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});
	}

	public void show() {
		alertDialog.show();
	}

	/**
	 * Callback given the parsed offset in minutes when OK is accepted.
	 */
	public interface OnOkClickListener {
		void onOkClick(int offset);
	}
}
