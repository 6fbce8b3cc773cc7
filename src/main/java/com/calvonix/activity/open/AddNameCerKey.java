/*
 * Asks for a name and an 18-character certificate number, shows a dialog for the first rule the
 * input breaks, and otherwise stores both in userInfo and opens YTHTActivity. A text watcher hides
 * the keyboard once the number field reaches 18 characters, and the demo image is sized from the
 * display width while the views are set up.
 */
package com.calvonix.activity.open;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calvonix.util.ActivityFactory;
import com.calvonix.util.LogUtils;
import com.calvonix.view.DialogView;

/**
 * 姓名证件号码
 * 
 */
public class AddNameCerKey extends BaseActivity {

	private EditText													et_activityAddName;
	private EditText													et_activityAddCertseq;
	private Button														button_activityAddName_next;
	private ImageView													imageView_vidioDemo;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_activity_name_key);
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
				// Both-empty is tested first so the user sees the combined message instead of only
				// the name prompt; each failing check returns before userInfo is touched.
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
				
				// Only length is checked after trimming: "12345" fails here with length 5, while
				// any 18 characters, digits or not, pass.
				if (certseq.length() != 18) {
					DialogView dialogView = new DialogView(activity);
					dialogView.setMessage("身份证号输入错误");
					dialogView.setCancelable(true);
					dialogView.show();
					return;
				}

				// userInfo is written only after every check passes, so a rejected tap leaves
				// earlier stored values unchanged.
				userInfo.setUsernm(name);
				userInfo.setCertseq(certseq);
				ActivityFactory.startActivity(activity, YTHTActivity.class);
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
				// Uses the trimmed length, so typing the eighteenth non-space character dismisses
				// the keyboard; surrounding spaces do not count toward 18.
				if (et_activityAddCertseq.getText().toString().trim().length() == 18) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_activityAddCertseq.getWindowToken(), 0);
				}
			}
		});

		imageView_vidioDemo = (ImageView) findViewById(R.id.imageView_vidioDemo);
		ViewGroup.LayoutParams params = imageView_vidioDemo.getLayoutParams();
		// Width and height both use 70% of the display width, giving a square image; on a
		// 1080-pixel-wide display that is 756 by 756.
		params.width = (int) (0.7 * getWindowManager().getDefaultDisplay().getWidth());
		params.height = (int) (0.7 * getWindowManager().getDefaultDisplay().getWidth());
		LogUtils.d("Zt_First------>params.width", String.valueOf(params.width));
		LogUtils.d("Zt_First------>params.height", String.valueOf(params.height));
		imageView_vidioDemo.setLayoutParams(params);
	}

}
