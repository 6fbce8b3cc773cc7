/*
 * Runs a full-screen custom camera that shows a live preview, takes a photo, crops the part under
 * a centred frame and returns the saved JPEG to the caller. doOnCreate builds the views and sizes
 * the frame from the screen width. It then opens the camera on a worker thread, where initCamera
 * sets it up and starts the preview. The shutter's MyPictureCallback stops the preview, and a
 * second thread crops, compresses and saves the photo through saveToSDCard. The flags isTakePhoto
 * and isCanBeSure are shared by the UI, callback and worker threads, and they decide whether
 * shutter, confirm and retake act.
 */
package com.calvonix.activity.open;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.Surface;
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
import com.calvonix.app.zxing.camera.CameraInterface;
import com.calvonix.view.CameraTextureView;
import com.calvonix.view.MaskView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 拍照的应用程序入口
 *
 */
@SuppressLint("NewApi")
public class ToCapturePhotoByCustomCameraActivityNews extends BaseActivity implements
        CameraInterface.CamOpenOverCallback {
    /**
     * Preview target: openCamera passes its surface texture to the camera.
     */
    private CameraTextureView textureView = null;
    private SurfaceTexture surface;
    /**
     * Stays null until the worker thread opens it, which is why the button handlers check it.
     */
    private Camera camera;
    private Camera.Parameters parameters = null;
    /**
     * Only ever holds -1f here, and is passed unchanged to CameraInterface in cameraHasOpened.
     */
    private float previewRate = -1f; //预览显示的宽高比
    /**
     * True when no photo is pending or kept. The shutter clears it, and retake or confirm set it
     * again.
     */
    private boolean isTakePhoto = true;
    /**
     * Volatile because the save thread writes it and the confirm handler on the UI thread reads
     * it. It stays null until a save gets as far as the write.
     */
    private volatile File jpgFile;//保存照片的文件
    /**
     * Base name of the saved file, read from the intent extra. If the extra is missing, string
     * concatenation makes the file "null.jpg".
     */
    private String fileTimeName;//获取点击拍照的名字
    private int screenWidth;
    private int screenHeight;
    private Button takepicture;
    private TextView tv_scalePic;//确定
    private TextView tv_againPic;//放弃重拍
    private MaskView maskView_camera;
    private ImageView imageView_camera;

    /**
     * Crop size in picture pixels. It is computed at the first shot and then reused for every
     * later shot.
     */
    Point rectPictureSize = null;
    /**
     * Placeholder dp values. initView overwrites both before anything reads them.
     */
    int DST_CENTER_RECT_WIDTH = 370;
    int DST_CENTER_RECT_HEIGHT = 240;

    /**
     * Read only by confirm and retake, and never set to false in this class.
     */
    private boolean isCanTakePhoto = true;//是否可点击拍照
    /**
     * True from the end of initCamera until the save thread finishes. With isTakePhoto it gives
     * three states: ready (true, true), photo pending (false, true) and photo saved (false,
     * false).
     */
    private volatile boolean isCanBeSure = false;

    @Override
    public void doOnCreate(Bundle savedInstanceState) {
        setContentView(mResource.getLayoutIdByName("zt_open_camera_surface_main_new2"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come after initView, because initViewParams reads the views and the frame size set
        // there.
        initView();
        initViewParams();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        LogUtils.d("屏幕的宽度和高度----->", "宽" + screenWidth + ",高" + screenHeight);
        this.fileTimeName = getIntent().getStringExtra("fileTimeName");
        LogUtils.d("点击身份证拍照时传过来的名字--->", fileTimeName);
        // The camera is opened off the main thread, so initCamera and startPreview also run there.
        // The flags keep the buttons idle until they finish.
        new Thread() {
            @Override
            public void run() {
                openCamera();
            }
        }.start();
    }
    private void openCamera(){
        // Opens the first back-facing camera and returns null if the device has none. In that case
        // the camera setup below is skipped.
        camera = Camera.open();
        surface = textureView._getSurfaceTexture();
        if (camera != null) {
            try {
                camera.setPreviewTexture(surface);
            } catch (IOException e) {
                e.printStackTrace();
            }
            initCamera();
        }
    }
    private void initView() {
        takepicture = (Button) findViewById(mResource.getIdByName("takepicture"));

        tv_scalePic = (TextView) findViewById(mResource.getIdByName("tv_scalePic"));

        tv_againPic = (TextView) findViewById(mResource.getIdByName("tv_againPic"));
        maskView_camera = (MaskView) findViewById(mResource.getIdByName("maskView_camera"));
        imageView_camera = (ImageView) findViewById(mResource.getIdByName("imageView_camera"));

        //屏幕中间矩形框的宽和高
        DST_CENTER_RECT_WIDTH = DisplayUtil.px2dip(this, (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.6));
        // The frame is 60% of the screen width wide and 65% of that high. For a 1080 px wide
        // screen that gives 648 by about 421 px, which is stored in dp and converted back to px
        // where it is used.
        DST_CENTER_RECT_HEIGHT = DisplayUtil.px2dip(this, (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.6 * 0.65));

        /**
         *  拍照
         */
        takepicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanBeSure is set at the end of initCamera, so no shot is taken before the camera
                // is ready. isTakePhoto is cleared at the tap, so a second tap cannot start another
                // capture while this one is pending or its photo is kept.
                if (isCanBeSure && isTakePhoto) {
                    if (camera != null) {
                        isTakePhoto = false;
                        // Shutter and raw callbacks are null, so only the JPEG data reaches
                        // MyPictureCallback.
                        camera.takePicture(null, null, new MyPictureCallback());
                    }
                }
            }
        });

        /**
         * 点击确定
         */
        tv_scalePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCanTakePhoto) {
                    return;
                }

                // Confirm needs a photo that has been taken (isTakePhoto false) and fully saved
                // (isCanBeSure false again, jpgFile set). Otherwise the user is asked to shoot first.
                if (isTakePhoto || isCanBeSure || jpgFile == null) {
                    toast("请先进行拍照,再上传", false);
                    return;
                }
                // Reuses the intent field as the result. Its data is the file URI of the cropped
                // photo.
                intent.setData(Uri.fromFile(jpgFile));
                setResult(Activity.RESULT_OK, intent);
                camera.release();
                finish();
                isTakePhoto = true;
            }
        });

        /**
         * 点击重拍
         */
        tv_againPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCanTakePhoto) {
                    return;
                }

                // With no photo taken, this button works as cancel. It frees the camera, if one was
                // opened, and closes the screen.
                if (isTakePhoto) {//关闭相机，重新开启底下界面
                    if (camera != null) {
                        camera.release();
                    }
                    ToCapturePhotoByCustomCameraActivityNews.this.activity.finish();
                }

                if (!isTakePhoto && !isCanBeSure) {
                    // Restores the cancel meaning of this button and greys out confirm until the
                    // next photo is saved.
                    tv_againPic.setText("取消");
                    tv_scalePic.setTextColor(Color.GRAY);
                    isTakePhoto = true;
                    // The preview restarts, so the shutter may fire again. jpgFile still holds the
                    // old file, but confirm refuses it while isTakePhoto is true.
                    isCanBeSure = true;
                    // Needed because onPictureTaken stopped the preview.
                    camera.startPreview();
                    return;
                }
            }
        });

        // Looked up at the end of initView, which runs before the thread that reads it in
        // openCamera is started.
        textureView = (CameraTextureView) findViewById(mResource.getIdByName("textureView"));
        textureView.setAlpha(1f);
    }

    private void initViewParams() {
        ViewGroup.LayoutParams imageP = imageView_camera.getLayoutParams();
        // Converts the dp frame size back to px, so the overlay image matches the mask hole.
        imageP.width = DisplayUtil.dip2px(this, DST_CENTER_RECT_WIDTH);
        imageP.height = DisplayUtil.dip2px(this, DST_CENTER_RECT_HEIGHT);
        imageView_camera.setLayoutParams(imageP);
        //设置矩形灰色区域
        if (maskView_camera != null) {
            // The mask rectangle has the same px size as the overlay image and is centred on the
            // screen.
            Rect screenCenterRect = createCenterScreenRect(DisplayUtil.dip2px(activity,
                    DST_CENTER_RECT_WIDTH), DisplayUtil.dip2px(activity, DST_CENTER_RECT_HEIGHT));
            maskView_camera.setCenterRect(screenCenterRect);
        }
    }

    /**
     * 拍照的回调函数
     */
    private final class MyPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            try {
                if (rectPictureSize == null) {
                    rectPictureSize = createCenterPictureRect(
                            DisplayUtil.dip2px(activity, DST_CENTER_RECT_WIDTH),
                            DisplayUtil.dip2px(activity, DST_CENTER_RECT_HEIGHT));
                }

                if (data != null) {
                    isTakePhoto = false;
                    // The frozen frame stays on screen until retake restarts the preview.
                    camera.stopPreview();

                    // Decoding, cropping and writing run on their own thread, off the camera
                    // callback.
                    new Thread() {
                        @Override
                        public void run() {
                            Bitmap rotaBitmap = BitmapFactory.decodeByteArray(data, 0,
                                    data.length);
                            // Centres the crop in the decoded photo. Example: a 3264x2448 photo
                            // and a 1958x536 crop give x = 1632 - 979 = 653 and y = 1224 - 268 =
                            // 956.
                            int x = rotaBitmap.getWidth() / 2 - rectPictureSize.x / 2;
                            int y = rotaBitmap.getHeight() / 2 - rectPictureSize.y / 2;
                            LogUtils.d("加入灰型框后的--->", "rotaBitmap.getWidth() = "
                                    + rotaBitmap.getWidth() + " rotaBitmap.getHeight() = "
                                    + rotaBitmap.getHeight());
                            Bitmap rectBitmap = Bitmap.createBitmap(rotaBitmap, x, y,
                                    rectPictureSize.x, rectPictureSize.y);
                            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Re-encodes only the cropped part, at JPEG quality 80.
                            rectBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                            try {
                                saveToSDCard(baos.toByteArray(), fileTimeName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!rotaBitmap.isRecycled()) {
                                rotaBitmap.recycle();
                                rotaBitmap = null;
                            }
                            if (!rectBitmap.isRecycled()) {
                                rectBitmap.recycle();
                                rectBitmap = null;
                            }
                            // Cleared last, after the file is written, so confirm and retake's
                            // reset branch wait until the save thread is done.
                            isCanBeSure = false;
                        }
                    }.start();
                } else {
                    toast("请尝试重新拍照", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void saveToSDCard(byte[] data, String filePath) {
        String filename = filePath + ".jpg";//path为图片名字
        // Fixed folder under external storage. mkdir creates only this one level.
        File fileFolder = new File(Environment.getExternalStorageDirectory() + "/pic_temp/");
        if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
            fileFolder.mkdir();
        }
        File targetFile = new File(fileFolder, filename);
        try {
            String folderPath = fileFolder.getCanonicalPath() + File.separator;
            // Rejects names that resolve outside the folder, such as one starting with "../". In
            // that case it returns before jpgFile is changed.
            if (!targetFile.getCanonicalPath().startsWith(folderPath)) {
                LogUtils.d("保存照片的路径无效--->", filename);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Set before writing. Each failure path below resets it to null.
        jpgFile = targetFile;
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(jpgFile);
            outputStream.write(data); // 写入sd卡中
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            jpgFile = null; // nothing saved, so confirm keeps asking for a photo
        } catch (IOException e) {
            e.printStackTrace();
            jpgFile = null;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initCamera() {
        if (camera != null) {
            parameters = camera.getParameters();
            parameters.setPictureFormat(PixelFormat.JPEG);
            // Picks a size from the supported picture sizes, matched against the display width and
            // height by the helper. The preview size below is chosen the same way from the
            // supported preview sizes.
            Camera.Size pictureSize = CbsrCamParaUtil.getInstance().getOptimalPreviewSize(
                    parameters.getSupportedPictureSizes(), getWindowManager().getDefaultDisplay()
                            .getWidth(), getWindowManager().getDefaultDisplay().getHeight());
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            Camera.Size previewSize = CbsrCamParaUtil.getInstance().getOptimalPreviewSize(
                    parameters.getSupportedPreviewSizes(), getWindowManager().getDefaultDisplay()
                            .getWidth(), getWindowManager().getDefaultDisplay().getHeight());

            parameters.setPreviewSize(previewSize.width, previewSize.height);
            // Rotates the preview to match the window rotation; see getPreviewDegree.
            camera.setDisplayOrientation(getPreviewDegree());
            CamParaUtil.getInstance().printSupportFocusMode(parameters);

            List<String> focusModes = parameters.getSupportedFocusModes();
            // "continuous-video" is the value of FOCUS_MODE_CONTINUOUS_VIDEO. If that mode is
            // unsupported, the camera keeps its default focus mode.
            if (focusModes.contains("continuous-video")) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
            camera.startPreview();
            // Set only after the preview has started, so the shutter cannot fire earlier.
            isCanBeSure = true;
            // Re-read so the field holds the values the camera actually accepted.
            parameters = camera.getParameters();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving by back, or the system ending the screen, frees the camera too.
        if (camera != null) {
            camera.release();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The switch has no cases. Returning true consumes every touch that reaches the activity.
        switch (event.getAction()) {
        }
        return true;
    }

    @Override
    public void cameraHasOpened() {
        // This path starts the preview through the CameraInterface singleton, not through the
        // camera field.
        SurfaceTexture surface = textureView._getSurfaceTexture();
        CameraInterface.getInstance().doStartPreview(surface, previewRate);
    }

    public int getPreviewDegree() {
        // 获得手机的方向
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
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
     * A single result intent, filled in by the confirm handler.
     */
    Intent intent = new Intent();

    /**
     * 创建屏幕中Rect
     *
     * @param w 中心矩形宽
     * @param h 中心矩形高
     */
    private Rect createCenterScreenRect(int w, int h) {
        // Example: on a 1080x1920 screen, a 648x421 frame gives x = 540 - 324 = 216 and y = 960 -
        // 210 = 750, which is Rect(216, 750, 864, 1171).
        int x = DisplayUtil.getScreenMetrics(this).x / 2 - w / 2;
        int y = DisplayUtil.getScreenMetrics(this).y / 2 - h / 2;
        return new Rect(x, y, x + w, y + h);
    }

    /**
     * 创建拍摄的中心  图片
     */
    private Point createCenterPictureRect(int w, int h) {
        int wScreen = DisplayUtil.getScreenMetrics(this).x;
        int hScreen = DisplayUtil.getScreenMetrics(this).y;
        int wSavePicture = doGetPrictureSize().x;
        int hSavePicture = doGetPrictureSize().y;
        // Scales each axis separately from screen pixels to picture pixels.
        float wRate = (float) wSavePicture / (float) wScreen;
        float hRate = (float) hSavePicture / (float) hScreen;
        //以保存图片的中心为中心，等比放大
        int wRectPicture = (int) (w * wRate);
        int hRectPicture = (int) (h * hRate);
        return new Point(wRectPicture, hRectPicture);
    }

    /**
     * 获取拍照时的分辨率
     */
    public Point doGetPrictureSize() {
        // Reads the live parameters, so the camera must already be open. This holds when it is
        // reached from onPictureTaken.
        Camera.Size s = camera.getParameters().getPictureSize();
        return new Point(s.width, s.height);
    }
}
