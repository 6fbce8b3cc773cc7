/*
 * Runs the face step. The capture button opens the custom camera screen for a result.
 * onActivityResult reads the returned photo, stores it Base64-encoded on userInfo and calls
 * checkFace. checkFace runs a progress dialog whose result leads either to IdCardApproveActivity
 * or to an error dialog. Only a successful answer to REQUEST_FACE_PHOTO with a non-null URI moves
 * on; a failed read shows a toast and never reaches checkFace.
 */
package com.calvonix.activity.open;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.calvonix.entry.HTMsgResult;
import com.calvonix.util.ActivityFactory;
import com.calvonix.util.IConents;
import com.calvonix.utils.Base64Util;
import com.calvonix.view.DialogFactory;
import com.calvonix.view.DialogView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 人脸识别: takes a face photo and checks it against the name and ID number on userInfo.
 */
public class YTHTActivity extends BaseActivity {

	/**
	 * Matched in onActivityResult to tell the camera's answer apart from any other result this
	 * screen receives.
	 */
	private static final int REQUEST_FACE_PHOTO = 333;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.zt_open_activity_ytht);
		findViewById(R.id.button_ytht_capture).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ToCapturePhotoByCustomCameraActivityNews.class);
				// The camera screen receives the fixed name zt_face under the key fileTimeName.
				intent.putExtra("fileTimeName", "zt_face");
				startActivityForResult(intent, REQUEST_FACE_PHOTO);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture changes nothing.
		if (requestCode != REQUEST_FACE_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			// The whole photo is copied into memory in 8 KB chunks before encoding; read returns
			// -1 only at the end of the stream.
			InputStream in = getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				jpeg.write(buffer, 0, n);
			}
			in.close();
			// getFlowno sends it as videopic
			userInfo.setFaceImgCaptureFile(Base64Util.encodeBase64(jpeg.toByteArray()));
		} catch (Exception e) {
			// Any failure while opening or reading lands here, for example a URI that cannot be
			// opened. userInfo keeps its previous face image and no check starts.
			toast("照片读取失败，请重新拍照", false);
			return;
		}
		checkFace();
	}

	private void checkFace() {
		DialogFactory.createProgressDialog(activity, "正在认证", new DialogFactory.ProgressDialogCallback() {

			// Written by onShow on a pool thread and read by onDismiss on the UI thread, which
			// DialogFactory runs only after onShow has returned.
			private HTMsgResult result;

			@Override
			public void onShow(ProgressDialog dialog) {
				result = new HTMsgResult();
			}

			@Override
			public void onException(ProgressDialog dialog, Exception e) {
			}

			@Override
			public void onCancel(ProgressDialog dialog) {
			}

			@Override
			public void onDismiss(ProgressDialog dialog) {
				// Null only when onShow threw before assigning it; the dialog is then closed with
				// no message shown.
				if (result == null) {
					return;
				}
				// The same rule as IDCard_RZResult_Activity, and a face score of at least MPSSIM.
				if ("0".equals(result.getError_no_query()) && "00".equals(result.getStatus())
						&& ("500".equals(result.getRespcd()) || "50000".equals(result.getRespcd()))
						&& result.getMpssim() >= IConents.CONFIG.MPSSIM) {
					ActivityFactory.startActivity(activity, IdCardApproveActivity.class);
					return;
				}
				// Reached when any one condition fails. When error_no_query is "0" the query
				// itself worked, so the server's respinfo is shown; otherwise error_info explains
				// the failed query. For example, respcd "500" with a score below MPSSIM shows
				// respinfo.
				DialogView dialogView = new DialogView(activity);
				dialogView.setMessage("0".equals(result.getError_no_query()) ? result.getRespinfo() : result.getError_info());
				dialogView.setCancelable(true);
				dialogView.show();
			}
		}).show();
	}
}
