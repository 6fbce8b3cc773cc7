/*
 * Shows the outcome of identity verification from the string extras it was started with. loadData
 * picks success or failure from error_no, status and respcd, sets the header image and texts, and
 * leaves exactly one of two buttons visible; on success showImage also decodes an optional base64
 * picture. The visible button either returns to the first screen after confirmation or restarts
 * entry at AddNameCerKeyForXXRZ.
 */
package com.calvonix.activity.open;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvonix.util.ActivityFactory;
import com.calvonix.util.LogUtils;
import com.calvonix.utils.Base64Util;
import com.calvonix.view.DialogView;

/**
 * 实名认证结果
 * 
 */
public class IDCard_RZResult_Activity extends BaseActivity {

	private ImageView		iv_overSign_header;
	private TextView		tv_overSign_result;
	private TextView		tv_overSign_result_score;
	private Button			button_overSign_next;
	private Button			button_overSign_againBuAuto;

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.zt_open_over_sign);
		// initView must run before loadData, because loadData writes into the views it looks up.
		initView();
		loadData();
	}

	private void initView() {
		iv_overSign_header = (ImageView) findViewById(mResource.getIdByName("iv_overSign_header"));
		tv_overSign_result = (TextView) findViewById(mResource.getIdByName("tv_overSign_result"));
		tv_overSign_result_score = (TextView) findViewById(mResource.getIdByName("tv_overSign_result_score"));
		button_overSign_next = (Button) findViewById(mResource.getIdByName("button_overSign_next"));
		button_overSign_againBuAuto = (Button) findViewById(mResource.getIdByName("button_overSign_againBuAuto"));
		button_overSign_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogView dialogViewOut = new DialogView(IDCard_RZResult_Activity.this);
				dialogViewOut.setMessage("确认返回到首页");
				dialogViewOut.setCancelable(true);
				// Only the dialog's right view gets a listener; confirming calls
				// CloseActivityClass.exitClient before starting ZTOpenFirstActivity.
				dialogViewOut.getRightView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						CloseActivityClass.exitClient();
						ActivityFactory.startActivity(IDCard_RZResult_Activity.this, ZTOpenFirstActivity.class);
					}
				});
				dialogViewOut.show();
			}
		});
		button_overSign_againBuAuto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish() removes this result screen, so going back from the new entry screen
				// does not return here.
				ActivityFactory.startActivity(activity, AddNameCerKeyForXXRZ.class);
				finish();
			}
		});
	}

	private void loadData() {
		String error_no = getIntent().getStringExtra("error_no");
		String error_info = getIntent().getStringExtra("error_info");
		LogUtils.d("------>", error_info);
		String respinfo = getIntent().getStringExtra("respinfo");
		String status = getIntent().getStringExtra("status");
		String respcd = getIntent().getStringExtra("respcd");
		// A missing extra is null and simply fails these equals tests. Success needs error_no "0",
		// status "00" and respcd "500" or "50000"; for example error_no "0", status "00", respcd
		// "400" lands in the next else and shows respinfo as the failure detail.
		if ("0".equals(error_no)) {
			if ("00".equals(status)) {
				if ("500".equals(respcd) || "50000".equals(respcd)) {
					/*
					 * 成功界面
					 */
					iv_overSign_header.setImageResource(mResource.getDrawableIdByName("idcard_yes"));
					tv_overSign_result.setText("认证成功");
					setButtonSucces();
					showImage();
				} else {
					/*
					 * 失败界面
					 */
					iv_overSign_header.setImageResource(mResource.getDrawableIdByName("idcard_no"));
					tv_overSign_result.setText("认证失败");
					tv_overSign_result_score.setText(respinfo);
					setButtonFeild();
				}
			} else if ("03".equals(status)) {
				/*
				 * 失败界面 03
				 */
				iv_overSign_header.setImageResource(mResource.getDrawableIdByName("idcard_no"));
				tv_overSign_result.setText("认证失败");
				tv_overSign_result_score.setText(respinfo);
				setButtonFeild();
			} else {
				/*
				 * 失败界面
				 */
				iv_overSign_header.setImageResource(mResource.getDrawableIdByName("idcard_no"));
				tv_overSign_result.setText("认证失败");
				setButtonFeild();
			}
		} else {
			/*
			 * 失败界面
			 */
			iv_overSign_header.setImageResource(mResource.getDrawableIdByName("idcard_no"));
			tv_overSign_result.setText("认证失败");
			tv_overSign_result_score.setText(error_info);
			setButtonFeild();
		}
	}

	/**
	 * Keeps the return-home button and hides retry; setButtonFeild does the reverse.
	 */
	private void setButtonSucces() {
		button_overSign_next.setVisibility(View.VISIBLE);
		button_overSign_againBuAuto.setVisibility(View.GONE);
	}

	private void setButtonFeild() {
		button_overSign_next.setVisibility(View.GONE);
		button_overSign_againBuAuto.setVisibility(View.VISIBLE);
	}
	
	private void showImage(){
		String imageStr = getIntent().getStringExtra("facePicMPS");
		// The picture view is made visible only when a non-empty string arrived, so a success
		// without an image leaves it as the layout defines it.
		if(!TextUtils.isEmpty(imageStr)){
			ImageView imageView = (ImageView) findViewById(R.id.imageView_showImage);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(Base64Util.decodeBase64ToBitmap(imageStr));
		}
	}
}
