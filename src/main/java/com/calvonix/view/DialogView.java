/*
 * Builds a message dialog that the back key cannot cancel. Its style, layout and view ids are
 * looked up by name through MResource at runtime. Callers fill the title and message lines through
 * the setters or the returned TextViews before showing it.
 */
package com.calvonix.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calvonix.utils.MResource;

/**
 * Dialog
 *
 */
public class DialogView extends Dialog {

	private TextView tv_dialog_message;
	private TextView tv_dialog_right;
	private TextView tv_dialog_title;
	private TextView tv_dialog_message1;
	private TextView tv_dialog_message2;

	/**
	 * Looks up resource ids by name, created from the same context as the superclass.
	 */
	private MResource mResource;

	public DialogView(Context context) {
		super(context, MResource.initMResource(context)
				.getStyleIdByName("zt_open_dialogstyle"));

		mResource = MResource.initMResource(context);

		setContentView(mResource.getLayoutIdByName("zt_open_dialog"));

		tv_dialog_message = (TextView) findViewById(mResource
				.getIdByName("tv_dialog_message"));
		tv_dialog_message1 = (TextView) findViewById(mResource
				.getIdByName("tv_dialog_message1"));
		tv_dialog_message2 = (TextView) findViewById(mResource
				.getIdByName("tv_dialog_message2"));
		tv_dialog_right = (TextView) findViewById(mResource
				.getIdByName("tv_dialog_right"));
		tv_dialog_title = (TextView) findViewById(mResource
				.getIdByName("tv_dialog_title"));
		

		// Tapping the right-hand text closes the dialog; setCancelable(false) below stops the back
		// key from doing so.
		tv_dialog_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogView.this.dismiss();
			}
		});
		this.setCancelable(false);

		DialogView.this.dismiss();

	}

	/**
	 * Null or empty text is ignored and the current text is kept.
	 */
	public void setMessage(String text) {
		if (!TextUtils.isEmpty(text))
			tv_dialog_message.setText(text);
	}

	public void setMessage1(String string) {
		if (!TextUtils.isEmpty(string)) {
			// The extra lines are shown only when given non-empty text; an empty call leaves their
			// visibility unchanged.
			tv_dialog_message1.setVisibility(View.VISIBLE);
			tv_dialog_message1.setText(string);
		}
	}

	public void setMessage2(String string) {
		if (!TextUtils.isEmpty(string)) {
			tv_dialog_message2.setVisibility(View.VISIBLE);
			tv_dialog_message2.setText(string);
		}
	}

	public TextView getRightView() {
		return tv_dialog_right;
	}
	
	public TextView getTv_dialog_message(){
		return tv_dialog_message;
	}
	
	public TextView getTv_dialog_title() {
		return tv_dialog_title;
	}

	/**
	 * Unlike the message setters, this shows and sets the title even for null or empty text.
	 */
	public void setTile(String string) {
		tv_dialog_title.setVisibility(View.VISIBLE);
		tv_dialog_title.setText(string);
	}
}
