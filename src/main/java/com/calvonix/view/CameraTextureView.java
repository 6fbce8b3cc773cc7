package com.calvonix.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The camera preview's view.
 */
public class CameraTextureView extends TextureView {

	public CameraTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The texture this view shows.
	 */
	public SurfaceTexture _getSurfaceTexture() {
		return getSurfaceTexture();
	}
}
