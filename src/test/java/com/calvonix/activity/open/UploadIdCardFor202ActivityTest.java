/*
 * Exercises the ID card upload screen from its side popup through to the face check. Each side's
 * popup starts either the ID card camera or the system picker, each with its own request code.
 * Results fed back through Robolectric are stored in the shared UserInfo and shown as that side's
 * background. Gallery answers the content Uris the picker returns under the media.test authority,
 * giving the picked file's path in the DATA column or no row at all. Upload then leads to the
 * recognised image screen and the details screen, each built from the intent the previous screen
 * started; a card the server cannot read keeps the user on the upload screen.
 */
package com.calvonix.activity.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvonix.TestSupport;
import com.calvonix.entry.UserInfo;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The ID card upload with its popup, the recognised images and the details check. */
@RunWith(RobolectricTestRunner.class)
public class UploadIdCardFor202ActivityTest {

    /** The gallery's provider: answers the picked image's file in the DATA column, or no row without one. */
    public static class Gallery extends ContentProvider {
        /**
         * The path answered for every query; null makes the cursor empty, so the screen's
         * not-found path runs. It is static because Robolectric builds the provider itself.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column is offered, whatever projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (path != null) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // A fixed image type for any Uri.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The screen needs no writes, so these do nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void standIn() throws Exception {
        TestSupport.startStandIn();
    }

    private static UploadIdCardFor202Activity screen() {
        return Robolectric.buildActivity(UploadIdCardFor202Activity.class).setup().get();
    }

    /** Taps the side's picture and the popup's choice, and answers what that started with data. */
    private static void answer(UploadIdCardFor202Activity screen, int side, int choice, Intent data) {
        screen.findViewById(side).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        // receiveResult finds the request code by matching the started intent, so the peeked
        // intent is handed back with RESULT_OK and the data.
        shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    /** Picks the front from the album as a file Uri and the back as a gallery content Uri. */
    private static void pick(UploadIdCardFor202Activity screen, String front, String back) {
        // Set before the provider is registered and read on each query.
        Gallery.path = back;
        Robolectric.setupContentProvider(Gallery.class, "media.test");
        // The front is a file Uri the screen reads directly; the back is a content Uri resolved
        // through Gallery's DATA column.
        answer(screen, R.id.ll_addIDCardFront, R.id.iv_native_PicUpload_new, new Intent().setData(Uri.fromFile(new File(front))));
        answer(screen, R.id.ll_addIDCardBehand, R.id.iv_native_PicUpload_new, new Intent().setData(Uri.parse("content://media.test/images/1")));
        // Drains the started intents so that later checks of getNextStartedActivity see only what
        // comes after the picks.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the album requests
        }
    }

    @Test
    public void popupStartsTheCameraOrTheAlbumForEachSide() {
        UploadIdCardFor202Activity screen = screen();
        // For each side: the view to click, then the camera request code (111 front, 222 back) and
        // the picker request code (21 front, 22 back); choice indexes into this row.
        int[][] codes = {{R.id.ll_addIDCardFront, 111, 21}, {R.id.ll_addIDCardBehand, 222, 22}};
        String[] labels = {"身份证正面照", "身份证背面照"};
        for (int side = 0; side < 2; side++) {
            for (int choice = 1; choice <= 2; choice++) {
                screen.findViewById(codes[side][0]).performClick();
                android.view.View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                assertEquals(labels[side], ((TextView) popup.findViewById(R.id.tv_uploadIdcardInfo)).getText().toString());
                // Choice 1 taps the camera icon, and choice 2 taps the album icon.
                popup.findViewById(choice == 1 ? R.id.iv_capture_idCardPicUpload_new : R.id.iv_native_PicUpload_new).performClick();
                ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
                assertEquals(codes[side][choice], started.requestCode);
                if (choice == 1) {
                    assertEquals(ToCapturePhotoByCustomCameraActivity.class.getName(), started.intent.getComponent().getClassName());
                    // The camera is told which side's file name to use.
                    assertEquals(side == 0 ? "zt_idCardFront" : "zt_idCardBehand", started.intent.getStringExtra("fileTimeName"));
                } else {
                    assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
                }
            }
        }
    }

    @Test
    public void nextNeedsANetworkAndBothSides() throws Exception {
        UploadIdCardFor202Activity screen = screen();
        ConnectivityManager manager = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // With no active network, next is refused before the pictures are checked.
        shadowOf(manager).setActiveNetworkInfo(null);
        screen.findViewById(R.id.tv_next_stepp).performClick();
        assertEquals("网络不可用,请稍候再试", TestSupport.dialogText());
        shadowOf(manager).setActiveNetworkInfo(connected);
        String photo = TestSupport.base64(TestSupport.picture(TestSupport.WANG_FANG + "_face"));
        // Only the front gets a picture, so the both-sides message follows.
        answer(screen, R.id.ll_addIDCardFront, R.id.iv_capture_idCardPicUpload_new, new Intent().putExtra("fileTimeName", photo));
        screen.findViewById(R.id.tv_next_stepp).performClick();
        assertEquals("请上传身份证正反面照片", TestSupport.dialogText());
    }

    @Test
    public void picksAndCameraResultsAreStoredAndShown() throws Exception {
        UserInfo userInfo = TestSupport.account();
        UploadIdCardFor202Activity screen = screen();
        TextView step2 = screen.findViewById(R.id.progressView_upload).findViewById(R.id.tv_progress_2);
        int gray = step2.getCurrentTextColor();
        pick(screen, TestSupport.picture(TestSupport.LI_MING + "_front"), TestSupport.picture(TestSupport.LI_MING + "_back"));
        // Picking both sides colours the second progress step.
        assertTrue(step2.getCurrentTextColor() != gray);
        // Both picks are decoded and shown at their 428-pixel width.
        assertEquals(428, ((BitmapDrawable) screen.findViewById(R.id.ll_addIDCardFront).getBackground()).getBitmap().getWidth());
        assertEquals(428, ((BitmapDrawable) screen.findViewById(R.id.ll_addIDCardBehand).getBackground()).getBitmap().getWidth());
        // Both sides are stored as strings longer than 100 characters.
        assertTrue(userInfo.getImageIdFront().length() > 100 && userInfo.getImageIdBehand().length() > 100);

        String photo = TestSupport.base64(TestSupport.picture(TestSupport.WANG_FANG + "_face"));
        // A camera result carries the Base64 JPEG in fileTimeName; it replaces the picked images
        // and is stored exactly as given.
        answer(screen, R.id.ll_addIDCardFront, R.id.iv_capture_idCardPicUpload_new, new Intent().putExtra("fileTimeName", photo));
        answer(screen, R.id.ll_addIDCardBehand, R.id.iv_capture_idCardPicUpload_new, new Intent().putExtra("fileTimeName", photo));
        assertEquals(photo, userInfo.getImageIdFront());
        assertEquals(photo, userInfo.getImageIdBehand());
        assertEquals(120, ((BitmapDrawable) screen.findViewById(R.id.ll_addIDCardBehand).getBackground()).getBitmap().getWidth());
    }

    @Test
    public void aGalleryPickWithoutARowIsNotFound() {
        UserInfo userInfo = TestSupport.account();
        UploadIdCardFor202Activity screen = screen();
        // No row comes back for the Uri, so the screen cannot find the file.
        Gallery.path = null;
        Robolectric.setupContentProvider(Gallery.class, "media.test");
        for (int side : new int[] {R.id.ll_addIDCardFront, R.id.ll_addIDCardBehand}) {
            answer(screen, side, R.id.iv_native_PicUpload_new, new Intent().setData(Uri.parse("content://media.test/images/2")));
            assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());
            // Cleared so that the second side's toast is checked on its own.
            ShadowToast.reset();
        }
        // The concatenation equals "" only if both images are empty strings, since a null would
        // add "null".
        assertEquals("", userInfo.getImageIdFront() + userInfo.getImageIdBehand());
    }

    @Test
    public void uploadShowsTheRecognisedCardThenItsDetailsThenTheFaceCheck() throws Exception {
        TestSupport.account();
        UploadIdCardFor202Activity screen = screen();
        pick(screen, TestSupport.picture(TestSupport.LI_MING + "_front"), TestSupport.picture(TestSupport.LI_MING + "_back"));
        // Upload runs after the click, and the wait ends when the next screen is started.
        screen.findViewById(R.id.tv_next_stepp).performClick();
        TestSupport.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(IDImageCallbackFromOCR.class.getName(), next.getComponent().getClassName());

        // The recognised image screen is built from the started intent and shows both sides at 428
        // pixels.
        IDImageCallbackFromOCR images = Robolectric.buildActivity(IDImageCallbackFromOCR.class, next).setup().get();
        for (int id : new int[] {R.id.iv_addTrimCardFront, R.id.iv_addTrimCardBehand}) {
            assertEquals(428, ((BitmapDrawable) ((ImageView) images.findViewById(id)).getDrawable()).getBitmap().getWidth());
        }
        images.findViewById(R.id.tv_next_step_trimbit).performClick();
        Intent check = shadowOf(images).getNextStartedActivity();
        assertEquals(CheckIdCardInfoActivity.class.getName(), check.getComponent().getClassName());

        CheckIdCardInfoActivity details = Robolectric.buildActivity(CheckIdCardInfoActivity.class, check).setup().get();
        // The details screen shows the recognised name, number and issuing authority.
        assertEquals("姓名：李明", ((TextView) details.findViewById(R.id.tv_checkInfo_usernm)).getText().toString());
        assertEquals("公民身份号码：" + TestSupport.LI_MING, ((TextView) details.findViewById(R.id.tv_checkInfo_certseq)).getText().toString());
        assertEquals("签发机关：北京市公安局东城分局", ((TextView) details.findViewById(R.id.tv_checkInfo_issue)).getText().toString());
        details.findViewById(R.id.button_checkInfo_next).performClick();
        assertEquals(YTHTActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadOfAnUnknownCardShowsTheServersReason() throws Exception {
        TestSupport.account();
        UploadIdCardFor202Activity screen = screen();
        String back = TestSupport.picture(TestSupport.LI_MING + "_back");
        // Sending the back image as both sides makes recognition fail.
        pick(screen, back, back);
        screen.findViewById(R.id.tv_next_stepp).performClick();
        // Waits for the server's failure to appear in a dialog.
        TestSupport.await(() -> "未能识别身份证，请重新拍摄".equals(TestSupport.dialogText()));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        // The picked front stays stored after the failure.
        assertNotNull(UserInfo.getUserInfo().getImageIdFront());
    }
}
