/*
 * A SurfaceView that shows the camera preview through the shared CameraInterface singleton. It
 * registers itself as its holder's callback. When the surface is created it attaches the
 * singleton's camera device to this holder, and on each surface change it asks CameraInterface to
 * start the preview with 1.333f. Destroying the surface only logs, so stopping the camera is left
 * to CameraInterface.
 */
package com.calvonix.app.zxing.camera.preview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calvonix.app.zxing.camera.CameraInterface;
import com.calvonix.util.LogUtils;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
    SurfaceHolder mSurfaceHolder;
    CameraInterface mCameraInterface;
    Camera mCamera;
    
    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        // Push-buffer surfaces are required for camera preview on older Android versions. This
        // setting is deprecated, which is why deprecation warnings are suppressed on the class.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(this);
        
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        LogUtils.d("CameraSurfaceView--->", "surfaceCreated...");
        // Relies on CameraInterface already holding an open camera device when the surface
        // appears.
        mCamera = CameraInterface.getInstance().getCameraDevice();
        try
        {
        	mCamera.setPreviewDisplay(mSurfaceHolder); // 通过surfaceview显示取景画面
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        LogUtils.d("CameraSurfaceView--->", "surfaceChanged...");
        	// Runs after surfaceCreated has bound the display, and again on every later format or
        	// size change, each time calling doStartPreview.
        	CameraInterface.getInstance().doStartPreview(mSurfaceHolder, 1.333f);
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        LogUtils.d("CameraSurfaceView--->", "surfaceDestroyed...");
    }
    
    
    public SurfaceHolder getSurfaceHolder(){
    	return mSurfaceHolder;
    }
    
}
