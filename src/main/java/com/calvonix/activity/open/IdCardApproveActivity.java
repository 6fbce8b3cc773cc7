/*
 * Shows a single return-home button; tapping it opens a cancelable confirmation dialog, and only
 * its right view's click calls CloseActivityClass.exitClient and then starts ZTOpenFirstActivity.
 */
package com.calvonix.activity.open;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.calvonix.util.ActivityFactory;
import com.calvonix.view.DialogView;

/**
 * 实名认证
 * 
 */
public class IdCardApproveActivity extends BaseActivity {

	private Button button_go_homePage;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The layout comes from R.layout while the button id is resolved by name through
		// mResource, so that id has to exist in this layout for findViewById to find the button.
		setContentView(R.layout.activity_approve_cardinfo);
		button_go_homePage = (Button) findViewById(mResource.getIdByName("button_go_homePage"));
		button_go_homePage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DialogView dialogViewOut = new DialogView(IdCardApproveActivity.this);
				dialogViewOut.setMessage("确认返回到首页");
				dialogViewOut.setCancelable(true);
				dialogViewOut.getRightView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						CloseActivityClass.exitClient();
						ActivityFactory.startActivity(IdCardApproveActivity.this, ZTOpenFirstActivity.class);
					}
				});
				dialogViewOut.show();
			}
		});
	}

}
