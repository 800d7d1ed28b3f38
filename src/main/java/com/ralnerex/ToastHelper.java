/*
 * Shows a custom-layout toast at the bottom centre with the given text and duration, keeping one
 * static instance.
 */
package com.ralnerex;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

// Shows a single custom toast at a time.
class ToastHelper
{
	private static Toast toast = null;

	public static void showToast(Context context,
			String errorMessage,
			int duration)
	{
		// The previous toast is cancelled before a new one is built, so only the newest message is
		// shown.
		if (toast != null)
		{
			toast.cancel();
			toast = null;
		}
		LayoutInflater inflater =
				LayoutInflater.from(context);
		View toastView = inflater.inflate(
				R.layout.toast,
				null);
		toast = new Toast(context);
		toast.setView(toastView);
		toast.setDuration(duration);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		TextView textToast =
				(TextView) toastView.findViewById(
						R.id.textToast);
		textToast.setText(errorMessage);
		toast.show();
	}
}
