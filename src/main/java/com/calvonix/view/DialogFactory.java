package com.calvonix.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.calvonix.util.ThreadPool;

public class DialogFactory {

	/**
	 * Work for a progress dialog. onShow runs off the UI thread once the dialog shows; the other
	 * three run on the UI thread.
	 */
	public interface ProgressDialogCallback {
		void onShow(ProgressDialog dialog);

		void onException(ProgressDialog dialog, Exception e);

		void onCancel(ProgressDialog dialog);

		void onDismiss(ProgressDialog dialog);
	}

	/**
	 * When the returned dialog is shown, callback.onShow runs on the thread pool; when it returns
	 * the dialog is dismissed and onDismiss runs. A dialog cancelled meanwhile gets onCancel and
	 * no onDismiss.
	 */
	public static ProgressDialog createProgressDialog(final Activity activity, String message,
			final ProgressDialogCallback callback) {
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				callback.onCancel(dialog);
			}
		});
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				ThreadPool.getInstance().start(new Runnable() {
					@Override
					public void run() {
						Exception failure = null;
						try {
							callback.onShow(dialog);
						} catch (Exception e) {
							failure = e;
						}
						final Exception exception = failure;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (exception != null) {
									callback.onException(dialog, exception);
								}
								if (dialog.isShowing()) {
									dialog.dismiss();
									callback.onDismiss(dialog);
								}
							}
						});
					}
				});
			}
		});
		return dialog;
	}
}
