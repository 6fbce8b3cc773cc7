/*
 * Displays the front and back certificate images held in userInfo as base64 strings and lets the
 * user continue to CheckIdCardInfoActivity. initView must run first because loadData writes into
 * the image views it looks up.
 */
package com.calvonix.activity.open;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.calvonix.util.ActivityFactory;
import com.calvonix.utils.Base64Util;

/**
 * OCR识别后前后面照片展示
 * 
 */
public class IDImageCallbackFromOCR extends BaseActivity {

	private ImageView ivAddTrimCardFront;
	private ImageView ivAddTrimCardBehand;
	private Button tvNextStep;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(mResource.getLayoutIdByName("zt_open_activity_trim_idbitmap_layout"));
		initView();
		loadData();
	}

	private void loadData() {
		ivAddTrimCardFront.setImageBitmap(Base64Util.decodeBase64ToBitmap(userInfo.getCerfront()));
		ivAddTrimCardBehand.setImageBitmap(Base64Util.decodeBase64ToBitmap(userInfo.getCertnegative()));
	}

	private void initView() {
		ivAddTrimCardFront = (ImageView) findViewById(mResource.getIdByName("iv_addTrimCardFront"));
		ivAddTrimCardBehand = (ImageView) findViewById(mResource.getIdByName("iv_addTrimCardBehand"));
		// Only the front image is resized: width is 73% of the display width and height is that
		// times 0.632, so a 1000-pixel display gives 730 by 461.
		ViewGroup.LayoutParams params = ivAddTrimCardFront.getLayoutParams();
		params.width = (int) (0.73 * getWindowManager().getDefaultDisplay().getWidth());
		params.height = (int) (0.73 * getWindowManager().getDefaultDisplay().getWidth() * 0.632);
		ivAddTrimCardFront.setLayoutParams(params);

		tvNextStep = (Button) findViewById(mResource.getIdByName("tv_next_step_trimbit"));
		// The next button opens CheckIdCardInfoActivity without finishing this screen, so going
		// back returns here.
		tvNextStep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityFactory.startActivity(activity, CheckIdCardInfoActivity.class);
			}
		});
	}
}
