/*
 * A lazily created singleton that logs each focus mode the camera reports, one line per mode, for
 * debugging; it changes no camera parameter.
 */
package com.calvonix.app.zxing.utils;

import android.hardware.Camera;

import com.calvonix.util.LogUtils;

@SuppressWarnings("deprecation")
public class CamParaUtil {

	private static CamParaUtil myCamPara;

	public static synchronized CamParaUtil getInstance() {
		if (myCamPara == null) {
			myCamPara = new CamParaUtil();
		}
		return myCamPara;
	}

	public void printSupportFocusMode(Camera.Parameters params) {
		for (String mode : params.getSupportedFocusModes()) {
			LogUtils.d("CamParaUtil--->", "focusMode: " + mode);
		}
	}
}
