/*
 * Shows the ID card fields held on the shared userInfo, each after its Chinese label, and opens
 * YTHTActivity when the next button is pressed. The fields are read once, in doOnCreate, so a
 * value set on userInfo later reaches the screen only when it is created again.
 */
package com.calvonix.activity.open;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.calvonix.util.ActivityFactory;

/**
 * 核对识别出的身份证信息
 */
public class CheckIdCardInfoActivity extends BaseActivity {

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.zt_open_activity_check_idcard_info);
		showField(R.id.tv_checkInfo_usernm, "姓名：", userInfo.getUsernm());
		showField(R.id.tv_checkInfo_sex, "性别：", userInfo.getSex());
		showField(R.id.tv_checkInfo_nation, "民族：", userInfo.getNation());
		showField(R.id.tv_checkInfo_birthday, "出生：", userInfo.getBirthday());
		showField(R.id.tv_checkInfo_addr, "住址：", userInfo.getAddr());
		showField(R.id.tv_checkInfo_certseq, "公民身份号码：", userInfo.getCertseq());
		showField(R.id.tv_checkInfo_issue, "签发机关：", userInfo.getIssue());
		showField(R.id.tv_checkInfo_expirydate, "有效期限：", userInfo.getExpirydate());
		findViewById(R.id.button_checkInfo_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityFactory.startActivity(activity, YTHTActivity.class);
			}
		});
	}

	/**
	 * A null field shows only its label; a missing issue gives "签发机关：" rather than "签发机关：null".
	 */
	private void showField(int viewId, String label, String value) {
		((TextView) findViewById(viewId)).setText(label + (value == null ? "" : value));
	}
}
