/*
 * Home screen that binds four buttons, each to open the first screen of its own flow through
 * ActivityFactory. Nothing else is set up here.
 */
package com.calvonix.activity.open;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.calvonix.util.ActivityFactory;

/**
 * 首页: the launcher, with one button for each flow.
 */
public class ZTOpenFirstActivity extends BaseActivity {

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.zt_open_first);
		openOnClick(R.id.button_first_account, AddFirstActivity.class);
		openOnClick(R.id.button_first_upload, UploadIdCardFor202Activity.class);
		openOnClick(R.id.button_first_face, AddNameCerKey.class);
		openOnClick(R.id.button_first_xxrz, AddNameCerKeyForXXRZ.class);
	}

	/**
	 * screen is final so that the anonymous listener can capture it; each call binds one button to
	 * one target class.
	 */
	private void openOnClick(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityFactory.startActivity(activity, screen);
			}
		});
	}
}
