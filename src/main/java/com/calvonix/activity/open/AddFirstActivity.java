/*
 * Collects two text fields and, when the next button is tapped, copies their trimmed contents into
 * the shared userInfo through setPtyacct and setPtycd; the click only stores the values and starts
 * no other screen.
 */
package com.calvonix.activity.open;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

public class AddFirstActivity extends BaseActivity {

	private EditText					et_addActivity_ptyacct;
	private EditText					et_addActivity_ptycd;
	private Button						button_addActivity_next;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(mResource.getLayoutIdByName("add_activity"));
		initView();
	}

	private void initView() {
		et_addActivity_ptyacct = (EditText) findViewById(mResource.getIdByName("et_addActivity_ptyacct"));
		et_addActivity_ptycd = (EditText) findViewById(mResource.getIdByName("et_addActivity_ptycd"));
		button_addActivity_next = (Button) findViewById(mResource.getIdByName("button_addActivity_next"));
		// Values are read at click time, so edits made after one tap are picked up by the next tap
		// and overwrite the earlier ones.
		button_addActivity_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userInfo.setPtyacct(et_addActivity_ptyacct.getText().toString().trim());
				userInfo.setPtycd(et_addActivity_ptycd.getText().toString().trim());
			}
		});
	}

}
