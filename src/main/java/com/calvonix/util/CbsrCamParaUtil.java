package com.calvonix.util;

import android.hardware.Camera;

import java.util.List;

@SuppressWarnings("deprecation")
public class CbsrCamParaUtil {

	private static CbsrCamParaUtil instance;

	public static synchronized CbsrCamParaUtil getInstance() {
		if (instance == null) {
			instance = new CbsrCamParaUtil();
		}
		return instance;
	}

	/**
	 * The size whose long side to short side best matches the screen's w by h (camera sizes are
	 * landscape, the screen portrait); between equal fits, the larger.
	 */
	public Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		double targetRatio = (double) Math.max(w, h) / Math.min(w, h);
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double diff = Math.abs((double) size.width / size.height - targetRatio);
			if (optimalSize == null || diff < minDiff
					|| (diff == minDiff && size.width * size.height > optimalSize.width * optimalSize.height)) {
				optimalSize = size;
				minDiff = diff;
			}
		}
		return optimalSize;
	}
}
