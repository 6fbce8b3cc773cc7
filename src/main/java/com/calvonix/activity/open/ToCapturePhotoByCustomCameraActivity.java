/*
 * Shows a full-screen camera preview behind a centered frame, takes a JPEG, crops the middle of it
 * to a rectangle scaled from that frame, and returns the saved file name to the caller as the
 * activity result. doOnCreate reads the screen size, wires the buttons and preview surface, holds
 * a wake lock and sizes the overlay. SurfaceCallback opens and configures the camera when the
 * surface appears and releases it when the surface goes away. The shutter calls takePicture, and
 * MyPictureCallback stops the preview and crops on a background thread. That thread stores the
 * name from BitmapUtils.zoomImage in fileTimeName and then clears isCanBeSure, which the confirm
 * and retry buttons wait for.
 */
package com.calvonix.activity.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvonix.app.zxing.utils.CamParaUtil;
import com.calvonix.app.zxing.utils.DisplayUtil;
import com.calvonix.util.CbsrCamParaUtil;
import com.calvonix.util.LogUtils;
import com.calvonix.utils.BitmapUtils;
import com.calvonix.view.MaskView;

import java.io.IOException;

/*********************************************************************************
自定义相机获取照片
 ********************************************************************************/
public class ToCapturePhotoByCustomCameraActivity extends BaseActivity implements Camera.AutoFocusCallback {
    /**
     * Opened in surfaceCreated and set to null in surfaceDestroyed. The shutter listener and
     * doGetPrictureSize call it directly, so they need the surface to exist.
     */
    private Camera camera;
    private Camera.Parameters parameters = null;
    /**
     * True while the live preview is in capture mode. It is cleared on a shutter click and again
     * in the picture callback, and set back by retry or confirm. Retry reads it to choose between
     * closing the screen and restarting the preview.
     */
    private boolean isTakePhoto = true;
    /**
     * Starts as the intent extra and is later overwritten on the worker thread. It is volatile so
     * the confirm handler on the UI thread sees the new name.
     */
    private volatile String fileTimeName;
    private int screenWidth; // 屏幕的宽度
    private int screenHeight; // 屏幕的高度
    private Button takepicture; // 拍照按钮
    private TextView tv_scalePic; // 确认按钮
    private TextView tv_againPic; // 重试按钮
    // 清楚四边区域
    private MaskView maskView_camera;
    private ImageView imageView_camera;
    //现在截图保存中的大小
    Point rectPictureSize = null;
    //定义屏幕最中间的矩形的宽高
    int DST_CENTER_RECT_WIDTH = 370;
    int DST_CENTER_RECT_HEIGHT = 240;
    //保持屏幕常亮
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Cleared only when camera setup fails in surfaceCreated. After that the shutter does nothing,
     * and confirm and retry return at once.
     */
    private boolean isCanTakePhoto = true; // 是否可以拍照
    /**
     * True until a cropped photo is ready. The worker thread sets it false, and both confirm and
     * retry require that. Retry sets it back to true.
     */
    private volatile boolean isCanBeSure = true; // 是否可以点击确认按钮


    @Override
    public void doOnCreate(Bundle savedInstanceState) {
        setContentView(mResource.getLayoutIdByName("zt_open_camera_surface_main_new"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The screen size is read first: initView sizes the preview surface from it.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        LogUtils.d("屏幕的宽度和高度----->", "宽" + screenWidth + ",高" + screenHeight);
        // The order matters: initView computes the DST_CENTER_RECT sizes, and initViewParams sizes
        // the overlay from them.
        initView();
        keepWakeLock();
        initViewParams();
        // 获取从身份证拍照传来的名字
        fileTimeName = getIntent().getStringExtra("fileTimeName");
        LogUtils.d("点击身份证拍照时传过来的名字--->", fileTimeName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 拿到锁
        wakeLock.acquire();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 释放锁
        wakeLock.release();
    }

    private void initView() {
        takepicture = (Button) findViewById(mResource.getIdByName("takepicture"));
        tv_scalePic = (TextView) findViewById(mResource.getIdByName("tv_scalePic"));
        tv_againPic = (TextView) findViewById(mResource.getIdByName("tv_againPic"));
        maskView_camera = (MaskView) findViewById(mResource.getIdByName("maskView_camera"));
        imageView_camera = (ImageView) findViewById(mResource.getIdByName("imageView_camera"));

        //屏幕中间矩形框的宽和高
        DST_CENTER_RECT_WIDTH = DisplayUtil.px2dip(this, (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.6));
        DST_CENTER_RECT_HEIGHT = DisplayUtil.px2dip(this, (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.6 * 0.65));

        // 点击拍照
        takepicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拍照时需要判断是否处在拍照的界面，同时判断是否可以拍照
                if (isTakePhoto && isCanTakePhoto) {
                    isTakePhoto = false;
                    tv_scalePic.setTextColor(Color.WHITE);
                    tv_againPic.setText("重试");
                    camera.takePicture(null, null, new MyPictureCallback());
                }
            }
        });

        // 点击确认按钮
        tv_scalePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCanTakePhoto) {
                    return;
                }

                // Confirm works only after a capture whose crop has finished. It returns
                // fileTimeName in the shared intent field.
                if (!isTakePhoto && !isCanBeSure) {
                    intent.putExtra("fileTimeName", fileTimeName);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    isTakePhoto = true;
                }
            }
        });

        // 点击取消按钮
        tv_againPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCanTakePhoto) {
                    return;
                }

                // In preview mode this button acts as cancel and closes the screen without setting
                // a result. The next check is then false, because isTakePhoto is still true.
                if (isTakePhoto) {
                    activity.finish();
                }

                // After a finished crop it restores the labels, reopens capture mode and restarts
                // the preview stopped in the picture callback. While the worker is still running,
                // a tap does nothing.
                if (!isTakePhoto && !isCanBeSure) {
                    tv_againPic.setText("取消");
                    tv_scalePic.setTextColor(Color.GRAY);
                    isTakePhoto = true;
                    isCanBeSure = true;
                    camera.startPreview();
                }
            }
        });


        SurfaceView surfaceView = (SurfaceView) findViewById(mResource.getIdByName("surfaceView"));
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The buffer width is fixed at 250 and the height keeps the screen's width-to-height
        // ratio. For a 1080x1920 screen that is 250*1080/1920 = 140.
        int hight = (int) ((double)( 250 * screenWidth) / screenHeight);
        surfaceView.getHolder().setFixedSize( 250,hight);
        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        // Tapping the preview asks the camera to focus. The camera null check covers taps before
        // the surface is created or after it is destroyed.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (camera != null) {
                    // 自动聚焦
                    camera.autoFocus(ToCapturePhotoByCustomCameraActivity.this);
                }
            }
        });
        findViewById(mResource.getIdByName("frameLayout_ToCapturePhoto")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //自己拍照界面那个布局需要设置一个监听，如果不设置，照相不显示确认和取消按钮的时候，点击照相界面其它地方，确认和取消按钮就又能点了
            }
        });
    }

    /*********************************************************************************
     自动聚焦的重写方法
     ********************************************************************************/
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        success = true;
    }

    //保持屏幕长亮
    private void keepWakeLock() {
        // 获取电源管理器
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // 获取一个Wake Lock
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "ZT_OPEN");
        // onResume may acquire it again after a pause, and the one release in onStop must free it.
        wakeLock.setReferenceCounted(false);
        // 设置屏幕亮度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Brightness is 0.8 of full, for this window only.
        lp.screenBrightness = 0.8f;
        getWindow().setAttributes(lp);
    }

    private void initViewParams() {
        ViewGroup.LayoutParams imageP = imageView_camera.getLayoutParams();
        // The frame image and the mask hole get the same dp-to-px size, so the clear area lines up
        // with the frame.
        imageP.width = DisplayUtil.dip2px(this, DST_CENTER_RECT_WIDTH);
        imageP.height = DisplayUtil.dip2px(this, DST_CENTER_RECT_HEIGHT);
        imageView_camera.setLayoutParams(imageP);

        if (maskView_camera != null) {
            Rect screenCenterRect = createCenterScreenRect(DisplayUtil.dip2px(activity, DST_CENTER_RECT_WIDTH), DisplayUtil.dip2px(activity, DST_CENTER_RECT_HEIGHT));
            maskView_camera.setCenterRect(screenCenterRect);
        }
    }


    /***************************************************************************************************************
     * 定义一个PictureCallback接口来保存拍照的相片
     * ****************************************************************************************************************/
    private final class MyPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            try {
                // The size is computed on the first capture and reused for every later capture.
                if (rectPictureSize == null) {
                    //保存图片时截的矩形
                    rectPictureSize = createCenterPictureRect(DisplayUtil.dip2px(activity, DST_CENTER_RECT_WIDTH), DisplayUtil.dip2px(activity, DST_CENTER_RECT_HEIGHT));
                }
                if (data != null) {
                    isTakePhoto = false;
                    // Stopping the preview leaves the captured frame on screen while the user
                    // decides. Retry restarts the preview.
                    camera.stopPreview();
                    new Thread() {
                        public void run() {
                            // 将byte数组转成Bitmap
                            Bitmap rotaBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            // 截取Bitmap
                            int x = rotaBitmap.getWidth() / 2 - rectPictureSize.x / 2;
                            int y = rotaBitmap.getHeight() / 2 - rectPictureSize.y / 2;
                            LogUtils.d("加入灰型框后的--->", "rotaBitmap.getWidth() = " + rotaBitmap.getWidth() + " rotaBitmap.getHeight() = " + rotaBitmap.getHeight());
                            Bitmap rectBitmap = Bitmap.createBitmap(rotaBitmap, x, y, rectPictureSize.x, rectPictureSize.y);
                            try {
                                // 进行压缩图片，并收图片名字返回
                                fileTimeName = BitmapUtils.zoomImage(rectBitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 回收Bitmap
                            if (!rotaBitmap.isRecycled()) {
                                rotaBitmap.recycle();
                                // 将对象指向null
                                rotaBitmap = null;
                            }

                            // 回收Bitmap
                            if (!rectBitmap.isRecycled()) {
                                rectBitmap.recycle();
                                // 将对象指向null
                                rectBitmap = null;
                            }
                            // This is set last, after the file name is stored and both bitmaps are
                            // freed, so confirm can return a finished result.
                            isCanBeSure = false;
                        }
                    }.start();
                } else {
                    // Reached when the camera delivers no JPEG data. The preview keeps running,
                    // but isTakePhoto stays false, so only retry leads back to capture mode.
                    toast("请尝试重新拍照", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***************************************************************************************************************
     * 定义一个SurfaceCallback类
     * ****************************************************************************************************************/
    private final class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                camera = Camera.open();
                parameters = camera.getParameters();
                // 查看支持的对焦的模式
                CamParaUtil.getInstance().printSupportFocusMode(parameters);
                parameters.setPictureFormat(ImageFormat.JPEG);
                // 获得最佳尺寸
                Camera.Size pictureSize = CbsrCamParaUtil.getInstance().getOptimalPreviewSize(parameters.getSupportedPictureSizes(), ToCapturePhotoByCustomCameraActivity.this.getWindowManager().getDefaultDisplay().getWidth(), ToCapturePhotoByCustomCameraActivity.this.getWindowManager().getDefaultDisplay().getHeight());
                //一般设置成摄像头获取的大小
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                LogUtils.e("parameters.setPictureSize---->", pictureSize.width + "<---->" + pictureSize.height);
                Camera.Size previewSize = CbsrCamParaUtil.getInstance().getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), ToCapturePhotoByCustomCameraActivity.this.getWindowManager().getDefaultDisplay().getWidth(), ToCapturePhotoByCustomCameraActivity.this.getWindowManager().getDefaultDisplay().getHeight());

                try {
                    // 先用照片尺寸作预览尺寸，失败时改用最佳预览尺寸
                    parameters.setPreviewSize(pictureSize.width, pictureSize.height);
                    LogUtils.e("parameters.setPreviewSize---->", pictureSize.width + "<---->" + pictureSize.height);
                    camera.setParameters(parameters);
                } catch (Exception e) {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                    LogUtils.e("parameters.setPreviewSize---->", previewSize.width + "<---->" + previewSize.height);
                    camera.setParameters(parameters);
                }
                // This applies the parameters again, keeping whichever preview size was accepted.
                camera.setParameters(parameters);

                camera.setPreviewDisplay(holder);

                //根据屏幕方向，预览内容需要调整
                camera.setDisplayOrientation(getPreviewDegree(ToCapturePhotoByCustomCameraActivity.this));

                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                isCanTakePhoto = false; //不能拍照（当没有赋予照相机权限时）
                toast("未开启拍照权限，请到应用管理中设置权限", true);
                finish();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releasing the camera when the surface goes away frees it for other apps. Setting it
            // to null makes the tap and camera-key handlers skip it.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
        }
        // Every touch is consumed, whatever its action.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 当手按下相机时，就拍照
            case KeyEvent.KEYCODE_CAMERA:
                // A repeat count of 0 means holding the key fires only one capture. The key works as
                // the shutter button, with its checks and labels.
                if (camera != null && event.getRepeatCount() == 0) {
                    // performClick runs the same listener as a tap, so the key is subject to the
                    // same flags.
                    takepicture.performClick();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    //设置预览的角度
    public static int getPreviewDegree(Activity activity) {
        // 获得手机的方向
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Maps display rotation to clockwise preview degrees: natural portrait gets 90 and the
        // 90-degree landscape gets 0. An unmatched value keeps 0.
        int degree = 0;
        // 根据手机的方向计算相机预览画面应该选择的角度
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 90;
                break;
            case Surface.ROTATION_90:
                degree = 0;
                break;
            case Surface.ROTATION_180:
                degree = 270;
                break;
            case Surface.ROTATION_270:
                degree = 180;
                break;
        }
        return degree;
    }


    /**
     * Result intent that the confirm handler fills and passes to setResult.
     */
    Intent intent = new Intent();


    // 创建一个位于屏幕中央，指定大小的矩形区域
    private Rect createCenterScreenRect(int w, int h) {
        // 起始点坐标
        int x1 = DisplayUtil.getScreenMetrics(this).x / 2 - w / 2;
        // On a 1080x1920 screen with a 648x421 rectangle, the top-left corner is (216, 750) and
        // the bottom-right is (864, 1171).
        int y1 = DisplayUtil.getScreenMetrics(this).y / 2 - h / 2;
        // 结束点坐标
        int x2 = x1 + w;
        int y2 = y1 + h;
        return new Rect(x1, y1, x2, y2);
    }


    /**
     * Converts the on-screen frame size into picture pixels using separate width and height
     * ratios. With a 1080x1920 screen, a 1920x1080 picture and a 648x421 frame, the rates are
     * 1.778 and 0.5625, giving 1152x236. The axes are compared as they are, with no swap for
     * rotation.
     */
    private Point createCenterPictureRect(int w, int h) {
        // 以手机分辨率为坐标系
        int wScreen = DisplayUtil.getScreenMetrics(this).x;
        int hScreen = DisplayUtil.getScreenMetrics(this).y;
        //以保存的图片分辨率为坐标系
        int wSavePicture = this.doGetPrictureSize().x;
        int hSavePicture = this.doGetPrictureSize().y;
        //计算缩放比例
        float wRate = (float) (wSavePicture) / (float) (wScreen);
        float hRate = (float) (hSavePicture) / (float) (hScreen);
        //在手机上当前的预览界面坐标系中固定宽高的矩形差值
        int wRectPicture = (int) (w * wRate);
        int hRectPicture = (int) (h * hRate);
        return new Point(wRectPicture, hRectPicture);
    }

    // 获取照片的大小
    public Point doGetPrictureSize() {
        Point pictureSize = null;
        // Reads the picture size from the camera's current parameters, which surfaceCreated set,
        // so the camera must be open.
        Camera.Size s = camera.getParameters().getPictureSize();
        pictureSize = new Point(s.width, s.height);
        return pictureSize;
    }

}
