/*
 * Drives the ID card camera screen, the photo camera screen, the camera surface view and the mask
 * view under Robolectric. ShootingCamera replaces Robolectric's camera so that each shot needs a
 * running preview, stops it, and hands back the JPEG that camera() builds, on a later turn of the
 * main looper. Because the picture arrives only after the shutter click returns, tests repeat
 * clicks through TestSupport.await until the screen reacts. The shadow's static fields are shared
 * by the shadow, the helpers and every test, and camera() resets them before each test.
 * previewing() reads the preview state of whichever camera open() last returned.
 */
package com.calvonix.activity.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.calvonix.TestSupport;
import com.calvonix.app.zxing.camera.CameraInterface;
import com.calvonix.app.zxing.camera.preview.CameraSurfaceView;
import com.calvonix.utils.Base64;
import com.calvonix.view.MaskView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The two camera screens and the camera controls, on Robolectric's camera fed a real 800 x 600 JPEG. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivitiesTest.ShootingCamera.class)
public class CameraActivitiesTest {

    /**
     * Robolectric's camera, but as a device's: its picture is a real JPEG that comes after the
     * shot, a shot stops the preview and needs it running, and the camera can be missing.
     */
    @Implements(Camera.class)
    public static class ShootingCamera extends ShadowCamera {
        /**
         * The picture every shot delivers; camera() fills it before each test.
         */
        static byte[] jpeg;
        /**
         * When true, open() returns null, so a screen takes its no-camera path.
         */
        static boolean missing;
        /**
         * The last camera open() handed out, kept so tests can read its preview state, preview
         * display, parameters and release.
         */
        static Camera opened;
        /**
         * Counts the takePicture calls that got past the preview check; a call that throws is not
         * counted.
         */
        static int shots;

        /**
         * The real Camera this shadow belongs to, passed to the picture callback as its camera
         * argument.
         */
        @RealObject
        Camera real;

        @Implementation
        protected static Camera open() {
            if (missing) {
                return null; // as on a device with no back camera
            }
            // Delegates to Robolectric's own open so ShadowCamera's bookkeeping still happens, and
            // records the result.
            opened = ShadowCamera.open();
            return opened;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // Throws as a device does when no preview runs, so a screen that shoots twice without
            // restarting the preview fails.
            if (!isPreviewing()) {
                throw new RuntimeException("takePicture failed");
            }
            shots++;
            // Stops the preview before the callback, so previewing() is already false when
            // performClick returns.
            stopPreview();
            // Posted rather than called, so the JPEG reaches the screen only when the main looper
            // next runs, after the shutter click has returned.
            new Handler(Looper.getMainLooper()).post(() -> jpegCallback.onPictureTaken(jpeg, real));
        }
    }

    @Before
    public void camera() {
        // An 800 x 600 solid blue scene compressed at quality 90 gives a real JPEG that the
        // screens can decode and crop.
        Bitmap scene = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scene.compress(Bitmap.CompressFormat.JPEG, 90, out);
        ShootingCamera.jpeg = out.toByteArray();
        // Static state outlives a test, so each test starts with a camera present, no shots and
        // nothing opened.
        ShootingCamera.missing = false;
        ShootingCamera.shots = 0;
        ShootingCamera.opened = null;
    }

    private static boolean previewing() {
        // False before any open() call or when open() returned null, as well as when the preview
        // is stopped.
        return ShootingCamera.opened != null && shadowOf(ShootingCamera.opened).isPreviewing();
    }

    /** The ID card camera with its surface created, as the window does. */
    private static ToCapturePhotoByCustomCameraActivity cardCamera() {
        // setup() takes the screen through create to resume; the extra names which card side the
        // screen shoots.
        return cardCamera(Robolectric.buildActivity(ToCapturePhotoByCustomCameraActivity.class,
                new Intent().putExtra("fileTimeName", "zt_idCardFront")).setup().get());
    }

    private static ToCapturePhotoByCustomCameraActivity cardCamera(ToCapturePhotoByCustomCameraActivity screen) {
        // Calls each callback the screen registered on the fake holder, as a window does when its
        // surface appears; the preview asserted right after depends on this.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return screen;
    }

    @Test
    public void cardCameraReturnsTheBoxCroppedAsBase64Jpeg() throws Exception {
        ToCapturePhotoByCustomCameraActivity screen = cardCamera();
        assertTrue(previewing());
        // The shot stops the preview synchronously, and the retry label shows the screen is now
        // holding a picture.
        screen.findViewById(R.id.takepicture).performClick();
        assertFalse(previewing());
        assertEquals("重试", ((TextView) screen.findViewById(R.id.tv_againPic)).getText().toString());
        // The JPEG callback is posted, so the upload tap is repeated until one lands after the
        // picture has arrived and the screen finishes.
        TestSupport.await(() -> screen.findViewById(R.id.tv_scalePic).performClick() && screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result is the cropped JPEG as a Base64 string, under the same extra name the request
        // used.
        byte[] jpeg = Base64.decode(shadowOf(screen).getResultIntent().getStringExtra("fileTimeName"));
        // The crop scales the box by picture size over screen size: 192 * 800 / 320 = 480 wide,
        // and 124 * 600 / 470 = 158.3, kept as 158 high.
        Bitmap box = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // the 192 x 124 box of a 320 x 470 screen, in an 800 x 600 picture
        assertEquals(480, box.getWidth());
        assertEquals(158, box.getHeight());
    }

    @Test
    public void cardCameraRetriesCancelsAndTellsWhenThereIsNoCamera() throws Exception {
        ToCapturePhotoByCustomCameraActivity screen = cardCamera();
        screen.findViewById(R.id.takepicture).performClick();
        // Retrying restarts the preview only once the posted picture has come back, so the tap
        // repeats until previewing() holds.
        TestSupport.await(() -> screen.findViewById(R.id.tv_againPic).performClick() && previewing());
        // With the preview back, the same button switches to cancelling, and its next tap closes
        // the screen.
        assertEquals("取消", ((TextView) screen.findViewById(R.id.tv_againPic)).getText().toString());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.tv_againPic).performClick();
        assertTrue(screen.isFinishing());

        // With open() returning null, the screen closes itself at once and tells the user through
        // a toast.
        ShootingCamera.missing = true;
        assertTrue(cardCamera().isFinishing());
        assertEquals("未开启拍照权限，请到应用管理中设置权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardCameraKeyShootsAsTheButtonDoesAndTheScreenIsLetGoWhenStopped() {
        ActivityController<ToCapturePhotoByCustomCameraActivity> controller = Robolectric.buildActivity(ToCapturePhotoByCustomCameraActivity.class);
        // A pause and resume run before the surface exists, so the shot below shows the camera
        // still works after that cycle.
        controller.setup().pause().resume();
        ToCapturePhotoByCustomCameraActivity screen = cardCamera(controller.get());
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA);
        screen.onKeyDown(KeyEvent.KEYCODE_CAMERA, key);
        assertEquals("重试", ((TextView) screen.findViewById(R.id.tv_againPic)).getText().toString());
        // A second camera key press while the picture is held must not shoot again.
        screen.onKeyDown(KeyEvent.KEYCODE_CAMERA, key);
        assertEquals(1, ShootingCamera.shots);
        controller.pause().stop();
        // Stopping the screen must release the wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void photoCameraSavesTheBoxAndReturnsItsUri() throws Exception {
        ToCapturePhotoByCustomCameraActivityNews screen = Robolectric.buildActivity(ToCapturePhotoByCustomCameraActivityNews.class,
                new Intent().putExtra("fileTimeName", "zt_face")).setup().get();
        // Upload before any shot is refused with a toast.
        screen.findViewById(R.id.tv_scalePic).performClick();
        assertEquals("请先进行拍照,再上传", ShadowToast.getTextOfLatestToast());
        // The shutter tap repeats until exactly one shot has been taken.
        TestSupport.await(() -> screen.findViewById(R.id.takepicture).performClick() && ShootingCamera.shots == 1);
        TestSupport.await(() -> screen.findViewById(R.id.tv_againPic).performClick() && previewing());
        // This second shot works only because the retry restarted the preview; otherwise the
        // shadow would throw.
        screen.findViewById(R.id.takepicture).performClick();
        assertEquals(2, ShootingCamera.shots);
        TestSupport.await(() -> screen.findViewById(R.id.tv_scalePic).performClick() && screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result is a file Uri named after the fileTimeName extra inside pic_temp, holding a
        // crop of the same 480 x 158 size as the card camera's.
        String path = shadowOf(screen).getResultIntent().getData().getPath();
        assertTrue(path, path.endsWith("/pic_temp/zt_face.jpg"));
        Bitmap box = BitmapFactory.decodeFile(path);
        // the 192 x 124 box of a 320 x 470 screen, in an 800 x 600 picture
        assertEquals(480, box.getWidth());
        assertEquals(158, box.getHeight());
    }

    @Test
    public void photoCameraShootsOnceKeepsAFailedSaveAndFreesTheCamera() throws Exception {
        Intent face = new Intent().putExtra("fileTimeName", "zt_face");
        ActivityController<ToCapturePhotoByCustomCameraActivityNews> controller = Robolectric.buildActivity(ToCapturePhotoByCustomCameraActivityNews.class, face).setup();
        ToCapturePhotoByCustomCameraActivityNews screen = controller.get();
        // storage that can't take the photo: pic_temp is a file
        File folder = new File(Environment.getExternalStorageDirectory(), "pic_temp");
        // A plain file where the folder should be makes saving the photo fail.
        assertTrue(folder.createNewFile());
        TestSupport.await(() -> screen.findViewById(R.id.takepicture).performClick() && ShootingCamera.shots == 1);
        // A second shutter tap after the first shot must not shoot again, which shots staying at 1
        // confirms below.
        screen.findViewById(R.id.takepicture).performClick();
        // Repeats the upload tap, and if the screen stays open, retries and waits for the preview;
        // the loop ends either when the screen finishes or after a failed save was retried.
        TestSupport.await(() -> screen.findViewById(R.id.tv_scalePic).performClick()
                && (screen.isFinishing() || screen.findViewById(R.id.tv_againPic).performClick() && previewing()));
        // The failed save leaves the screen open, and upload is refused as if no photo had been
        // taken.
        assertFalse(screen.isFinishing());
        assertEquals("请先进行拍照,再上传", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShootingCamera.shots);
        // Removes the file so that later tests can create the folder.
        assertTrue(folder.delete());
        controller.pause().stop().destroy();
        // Destroying the screen releases the camera it opened.
        assertTrue(shadowOf(ShootingCamera.opened).isReleased());

        ShootingCamera.missing = true;
        // Without a camera, the retry button closes the screen.
        ToCapturePhotoByCustomCameraActivityNews none = Robolectric.buildActivity(ToCapturePhotoByCustomCameraActivityNews.class, face).setup().get();
        none.findViewById(R.id.tv_againPic).performClick();
        assertTrue(none.isFinishing());
    }

    @Test
    public void surfaceViewPreviewsTheCameraThatCameraInterfaceOpened() {
        boolean[] told = {false};
        // CameraInterface opens the camera through the shadow and calls back before doOpenCamera
        // returns, as told[0] shows right after.
        CameraInterface.getInstance().doOpenCamera(() -> told[0] = true);
        assertTrue(told[0]);
        CameraSurfaceView view = new CameraSurfaceView(RuntimeEnvironment.getApplication(), null);
        SurfaceHolder holder = view.getSurfaceHolder();
        // Creating the surface and then changing it to 320 x 470 starts the preview on the camera
        // CameraInterface holds, shown on this view's holder.
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, 0, 320, 470);
        assertTrue(previewing());
        assertSame(holder, shadowOf(ShootingCamera.opened).getPreviewDisplay());
        // The picture width is set to 800.
        assertEquals(800, ShootingCamera.opened.getParameters().getPictureSize().width);
    }

    @Test
    public void maskShadesOnlyOutsideTheBox() {
        MaskView mask = new MaskView(RuntimeEnvironment.getApplication(), null);
        // Lays out a 100 x 100 mask with a centred 50 x 50 box.
        mask.layout(0, 0, 100, 100);
        mask.setCenterRect(new Rect(25, 25, 75, 75));
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        mask.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        float shaded = 0;
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = drawn.getDrawnRect(i);
            // Each drawn rectangle lies wholly outside the box and uses a paint that is not fully
            // transparent.
            assertFalse(rect.rect.intersects(25, 25, 75, 75));
            assertTrue(Color.alpha(rect.paint.getColor()) > 0);
            shaded += rect.rect.width() * rect.rect.height();
        }
        // The areas add up to 100 * 100 - 50 * 50 = 7500, so the rectangles cover exactly the area
        // outside the box with nothing counted twice.
        assertEquals(100 * 100 - 50 * 50, shaded, 0);
    }
}
