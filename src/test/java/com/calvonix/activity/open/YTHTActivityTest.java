package com.calvonix.activity.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calvonix.TestSupport;
import com.calvonix.entry.UserInfo;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The face check against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YTHTActivityTest {

    @BeforeClass
    public static void standIn() throws Exception {
        TestSupport.startStandIn();
    }

    /** Opens the face check for the name and number, and takes the picture as the face photo. */
    private static YTHTActivity check(String name, String certseq, String face) throws Exception {
        UserInfo userInfo = TestSupport.account();
        userInfo.setUsernm(name);
        userInfo.setCertseq(certseq);
        YTHTActivity screen = Robolectric.buildActivity(YTHTActivity.class).setup().get();
        screen.findViewById(R.id.button_ytht_capture).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ToCapturePhotoByCustomCameraActivityNews.class.getName(), capture.intent.getComponent().getClassName());
        assertTrue(capture.intent.hasExtra("fileTimeName"));
        shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertNull(userInfo.getFaceImgCaptureFile());
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(face))));
        assertEquals(TestSupport.base64(face), userInfo.getFaceImgCaptureFile());
        return screen;
    }

    @Test
    public void theRegistersPortraitPassesAndOpensTheCompletion() throws Exception {
        YTHTActivity screen = check("李明", TestSupport.LI_MING, TestSupport.picture(TestSupport.LI_MING + "_face"));
        TestSupport.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(IdCardApproveActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits for the reason and checks that the screen stays for another try. */
    private static void assertStaysWith(String reason, YTHTActivity screen) throws Exception {
        TestSupport.await(() -> TestSupport.dialogText() != null);
        assertEquals(reason, TestSupport.dialogText());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anotherFaceAWrongNameAndNoServerEachSayWhy() throws Exception {
        assertStaysWith("姓名与身份证号一致，人像比对分数 0.0",
                check("李明", TestSupport.LI_MING, TestSupport.picture(TestSupport.WANG_FANG + "_face")));
        assertStaysWith("姓名与身份证号不一致，人像比对分数 100.0",
                check("王五", TestSupport.LI_MING, TestSupport.picture(TestSupport.LI_MING + "_face")));
        TestSupport.stopStandIn();
        try {
            assertStaysWith("网络异常，请稍后再试", check("李明", TestSupport.LI_MING, TestSupport.picture(TestSupport.LI_MING + "_face")));
        } finally {
            TestSupport.startStandIn();
        }
    }
}
