package com.calvonix.activity.open;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.calvonix.entry.UserInfo;
import com.calvonix.net.ServerManager;
import com.calvonix.net.ServerManagerImpl;
import com.calvonix.utils.MResource;

/**
 * Base of every screen: sets the shared fields, registers the screen with CloseActivityClass and
 * hands over to doOnCreate.
 */
public abstract class BaseActivity extends Activity {

	protected Activity activity;
	protected MResource mResource;
	protected UserInfo userInfo;
	protected ServerManager serverManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		mResource = MResource.initMResource(this);
		userInfo = UserInfo.getUserInfo();
		serverManager = ServerManagerImpl.getNewInstence();
		CloseActivityClass.activityList.add(this);
		doOnCreate(savedInstanceState);
	}

	protected abstract void doOnCreate(Bundle savedInstanceState);

	/**
	 * @param isLong true shows the text for the long duration
	 */
	public void toast(String text, boolean isLong) {
		Toast.makeText(this, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
