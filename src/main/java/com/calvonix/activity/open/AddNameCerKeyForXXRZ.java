/*
 * Validates a name and an 18-character certificate number in the same order as the plain entry
 * screen, stores them in userInfo, then runs verification behind a progress dialog. The dialog
 * callback fills six fields from an IDCardRZMsgResult in onShow and, in onDismiss, forwards them
 * as extras to IDCard_RZResult_Activity, which reads the same keys to choose between its success
 * and failure layouts.
 */
package com.calvonix.activity.open;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.calvonix.entry.IDCardRZMsgResult;
import com.calvonix.view.DialogFactory;
import com.calvonix.view.DialogView;

/**
 * 姓名证件号码 信息认证
 * 
 */
public class AddNameCerKeyForXXRZ extends BaseActivity {

	private EditText et_activityAddName;
	private EditText et_activityAddCertseq;
	private Button button_activityAddName_next;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_activity_name_key_xxrz);
		initView();
	}

	private void initView() {
		et_activityAddName = (EditText) findViewById(R.id.et_activityAddName);
		et_activityAddCertseq = (EditText) findViewById(R.id.et_activityAddCertseq);
		button_activityAddName_next = (Button) findViewById(R.id.button_activityAddName_next);
		button_activityAddName_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String name = et_activityAddName.getText().toString().trim();
				String certseq = et_activityAddCertseq.getText().toString().trim();

				// Checks run in a fixed order (both empty, then name, then number, then length);
				// each shows one dialog and returns, so loadData runs only when all pass.
				if (TextUtils.isEmpty(name) && TextUtils.isEmpty(certseq)) {
					DialogView dialogView = new DialogView(activity);
					dialogView.setMessage("请确保信息完整");
					dialogView.setCancelable(true);
					dialogView.show();
					return;
				}

				if (TextUtils.isEmpty(name)) {
					DialogView dialogView = new DialogView(activity);
					dialogView.setMessage("请输入姓名");
					dialogView.setCancelable(true);
					dialogView.show();
					return;
				}
				if (TextUtils.isEmpty(certseq)) {
					DialogView dialogView = new DialogView(activity);
					dialogView.setMessage("请输入身份证号");
					dialogView.setCancelable(true);
					dialogView.show();
					return;
				}

				if (certseq.length() != 18) {
					DialogView dialogView = new DialogView(activity);
					dialogView.setMessage("身份证号输入错误");
					dialogView.setCancelable(true);
					dialogView.show();
					return;
				}

				userInfo.setUsernm(name);
				userInfo.setCertseq(certseq);
				
				// Called only after userInfo has been updated with the values just typed.
				loadData();
			}
		});
		et_activityAddCertseq.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Hides the keyboard once the trimmed number reaches 18 characters, the same
				// length the click handler demands.
				if (et_activityAddCertseq.getText().toString().trim().length() == 18) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_activityAddCertseq.getWindowToken(), 0);
				}
			}
		});

	}

	private void loadData() {
		DialogFactory.createProgressDialog(activity, "正在认证", new DialogFactory.ProgressDialogCallback() {

			// These defaults are what onDismiss sends if onShow has not replaced them; with
			// error_no "" the result screen does not match "0", takes its last branch and shows
			// this network-error text as the detail.
			private String error_no = "";
			private String error_info = "网络异常，请稍候重试";
			private String status = "";
			private String respcd = "";
			private String respinfo = "";
			private String imageStr= "";

			@Override
			public void onShow(ProgressDialog dialog) {
				IDCardRZMsgResult result = new IDCardRZMsgResult();
				
				// Each field is overwritten with the result's value, even a null one; the result
				// screen compares with the constant on the left, so such values fall into a
				// failure branch.
				error_no = result.getError_no();
				error_info = result.getError_info();
				status = result.getStatus();
				respcd = result.getRespcd();
				respinfo = result.getRespinfo();
				imageStr = result.getImageStr();
			}

			@Override
			public void onException(ProgressDialog dialog, Exception e) {

			}

			@Override
			public void onCancel(ProgressDialog dialog) {

			}

			@Override
			public void onDismiss(ProgressDialog dialogInterface) {
				Intent intent = new Intent();
				intent.putExtra("error_no", error_no);
				intent.putExtra("respinfo", respinfo);
				intent.putExtra("error_info", error_info);
				intent.putExtra("status", status);
				intent.putExtra("respcd", respcd);
				// The image string travels under the key facePicMPS, which the result screen reads
				// in showImage.
				intent.putExtra("facePicMPS", imageStr);
				intent.setClass(activity, IDCard_RZResult_Activity.class);
				startActivity(intent);
			}
		}).show();
	}
}
