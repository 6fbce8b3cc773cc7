/*
 * Opens the check result screen with chosen error, status and response codes, then checks what it
 * shows and where its buttons lead; it also checks the completion screen's home button. result()
 * builds the intent with fixed reason texts, so each failure case can be matched to the reason it
 * should display. confirmHome walks the confirm dialog path to the home screen, and both screens
 * share it.
 */
package com.calvonix.activity.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvonix.TestSupport;
import com.calvonix.view.DialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The check result and the completion screens. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    private static IDCard_RZResult_Activity result(String errorNo, String status, String respcd, String facePicMPS) {
        // error_info and respinfo are fixed, so the case table below can name which of them a
        // failure displays.
        Intent intent = new Intent().putExtra("error_no", errorNo).putExtra("error_info", "签名校验失败")
                .putExtra("status", status).putExtra("respcd", respcd).putExtra("respinfo", "库中无此号")
                .putExtra("facePicMPS", facePicMPS);
        return Robolectric.buildActivity(IDCard_RZResult_Activity.class, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void resultShowsSuccessWithThePhotoOrFailureWithItsReason() throws Exception {
        // Error 0, status 00 and response 50000 with a photo count as success.
        IDCard_RZResult_Activity success = result("0", "00", "50000", TestSupport.base64(TestSupport.picture(TestSupport.LI_MING + "_face")));
        assertEquals("认证成功", text(success, R.id.tv_overSign_result));
        assertTrue(shown(success, R.id.imageView_showImage) && shown(success, R.id.button_overSign_next));
        // The photo is decoded from Base64 into the image view at its 120-pixel width.
        assertEquals(120, ((BitmapDrawable) ((ImageView) success.findViewById(R.id.imageView_showImage)).getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, success.findViewById(R.id.button_overSign_againBuAuto).getVisibility());

        // Each row is error_no, status, respcd and the expected reason: 501, or 503 with status
        // 03, shows respinfo; status 01 with no respcd shows nothing; a nonzero error_no shows
        // error_info.
        String[][] failures = {{"0", "00", "501", "库中无此号"}, {"0", "03", "503", "库中无此号"}, {"0", "01", "", ""}, {"-1002", "", "", "签名校验失败"}};
        for (String[] failure : failures) {
            // Every failure hides the photo and the next button and offers the retry button.
            IDCard_RZResult_Activity screen = result(failure[0], failure[1], failure[2], "");
            assertEquals("认证失败", text(screen, R.id.tv_overSign_result));
            assertEquals(failure[3], text(screen, R.id.tv_overSign_result_score));
            assertTrue(shown(screen, R.id.button_overSign_againBuAuto));
            assertEquals(View.GONE, screen.findViewById(R.id.imageView_showImage).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.button_overSign_next).getVisibility());
        }
    }

    /** Taps the button, then the confirm dialog's right view. */
    private static void confirmHome(Activity screen, int button) {
        screen.findViewById(button).performClick();
        DialogView dialog = (DialogView) ShadowDialog.getLatestDialog();
        assertEquals("确认返回到首页", dialog.getTv_dialog_message().getText().toString());
        // The right view is the confirm choice: the home screen opens and this screen closes.
        dialog.getRightView().performClick();
        assertEquals(ZTOpenFirstActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resultGoesHomeAfterConfirmOrRetries() {
        // Response 500 with status 00 also offers the next button, which goes home after
        // confirming.
        confirmHome(result("0", "00", "500", ""), R.id.button_overSign_next);
        IDCard_RZResult_Activity failed = result("0", "03", "503", "");
        // Retry returns to the name and number screen that runs the server check, and closes this
        // one.
        failed.findViewById(R.id.button_overSign_againBuAuto).performClick();
        assertEquals(AddNameCerKeyForXXRZ.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
        assertTrue(failed.isFinishing());
    }

    @Test
    public void completionGoesHomeAfterConfirm() {
        IdCardApproveActivity done = Robolectric.buildActivity(IdCardApproveActivity.class).setup().get();
        assertNotNull(done.findViewById(R.id.iv_back));
        // The back arrow exists but is hidden, leaving the home button as the way out.
        assertEquals(View.GONE, done.findViewById(R.id.iv_back).getVisibility());
        confirmHome(done, R.id.button_go_homePage);
    }
}
