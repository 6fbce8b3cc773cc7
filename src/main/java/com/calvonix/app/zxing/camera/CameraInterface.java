/*
 * Keeps one process-wide camera. doOpenCamera opens the default camera and reports back. Either
 * doStartPreview overload binds a SurfaceHolder or a SurfaceTexture, then configures and starts
 * the preview. The calls must come in that order, because the preview methods use mCamera, which
 * stays null until doOpenCamera has run.
 */
package com.calvonix.app.zxing.camera;

import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.calvonix.app.zxing.utils.CamParaUtil;
import com.calvonix.util.CbsrCamParaUtil;

import java.io.IOException;

/**
 * Holds the one open camera, for the views that show its preview.
 */
@SuppressWarnings("deprecation")
public class CameraInterface {

	public interface CamOpenOverCallback {
		void cameraHasOpened();
	}

	private static CameraInterface mCameraInterface;
	private Camera mCamera;

	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized CameraInterface getInstance() {
		if (mCameraInterface == null) {
			mCameraInterface = new CameraInterface();
		}
		return mCameraInterface;
	}

	/**
	 * Opens the camera and then tells the callback.
	 */
	public void doOpenCamera(CamOpenOverCallback callback) {
		// Camera.open() with no argument opens the first back-facing camera and returns null when
		// the device has none; the callback is told in either case.
		mCamera = Camera.open();
		if (callback != null) {
			callback.cameraHasOpened();
		}
	}

	public Camera getCameraDevice() {
		return mCamera;
	}

	public void doStartPreview(SurfaceHolder holder, float previewRate) {
		try {
			// A failed binding is only printed; the preview is still configured and started.
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		startPreview(previewRate);
	}

	public void doStartPreview(SurfaceTexture surface, float previewRate) {
		try {
			mCamera.setPreviewTexture(surface);
		} catch (IOException e) {
			e.printStackTrace();
		}
		startPreview(previewRate);
	}

	/**
	 * previewRate is the preview's height to width; one that is not positive takes the screen's.
	 */
	private void startPreview(float previewRate) {
		if (mCamera == null) {
			return;
		}
		// The target comes from the whole screen's pixel metrics, not from this view's size. For
		// example, a 1080-wide screen with previewRate 1.5 asks for 1080x1620, a ratio of 1.5, so
		// a 3:2 camera size such as 1920x1280 fits exactly. previewRate 0 on a 1080x2340 screen
		// targets 2340/1080 ≈ 2.17.
		DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
		int width = screen.widthPixels;
		int height = previewRate > 0 ? (int) (width * previewRate) : screen.heightPixels;
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setPictureFormat(ImageFormat.JPEG);
		CamParaUtil.getInstance().printSupportFocusMode(parameters);
		// Picture size and preview size are picked separately by the same ratio rule, so they
		// share an aspect but may differ in resolution.
		Camera.Size pictureSize = CbsrCamParaUtil.getInstance().getOptimalPreviewSize(parameters.getSupportedPictureSizes(), width, height);
		parameters.setPictureSize(pictureSize.width, pictureSize.height);
		Camera.Size previewSize = CbsrCamParaUtil.getInstance().getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), width, height);
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		// Turns the shown preview a quarter turn for a portrait screen; this call leaves captured
		// pictures unrotated.
		mCamera.setDisplayOrientation(90);
		// Changed parameters take effect only once they are set back on the camera, which must
		// happen before startPreview.
		mCamera.setParameters(parameters);
		mCamera.startPreview();
	}
}
