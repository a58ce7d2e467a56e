package com.renletix.ui.custom.bump;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renletix.hbusiness.R;

/**
 * Dialog helpers for the bump screen.
 */
public class AlertDialogUtilities {

	/**
	 * Shows title and message with a single OK button that calls listener. The listener acts
	 * whichever button it is given, so no other button is offered.
	 */
	public static void showAlert(Context context,
			DialogInterface.OnClickListener listener, String title,
			String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, listener);
		builder.show();
	}
}
