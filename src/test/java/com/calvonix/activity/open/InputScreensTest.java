/*
 * Checks the institution account screen and the two name and ID number screens. Input is trimmed
 * into the UserInfo that TestSupport.account() returns, and the name and number checks run in a
 * fixed order. Valid input either opens the face check directly or, on the second screen, goes
 * through the server's result query before opening the result screen. TestSupport's setup runs
 * once before all tests, and one test swaps the server manager singleton by reflection, then sets
 * it back to null.
 */
package com.calvonix.activity.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calvonix.TestSupport;
import com.calvonix.entry.UserInfo;
import com.calvonix.net.ServerManagerImpl;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The institution account screen and the two name and ID number screens. */
@RunWith(RobolectricTestRunner.class)
public class InputScreensTest {

    @BeforeClass
    public static void standIn() throws Exception {
        TestSupport.startStandIn();
    }

    @Test
    public void accountScreenStoresTheTrimmedValues() {
        // account() hands back the UserInfo the screen writes into, so its fields can be read
        // after the tap.
        UserInfo userInfo = TestSupport.account();
        AddFirstActivity screen = Robolectric.buildActivity(AddFirstActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_addActivity_ptyacct)).setText("  demo002 ");
        ((EditText) screen.findViewById(R.id.et_addActivity_ptycd)).setText(" DEMO02\t");
        // Leading and trailing spaces and the tab must be stripped before the values are stored.
        screen.findViewById(R.id.button_addActivity_next).performClick();
        assertEquals("demo002", userInfo.getPtyacct());
        assertEquals("DEMO02", userInfo.getPtycd());
    }

    /** Types the two fields and taps next. */
    private static void submit(Activity screen, String name, String certseq) {
        ((EditText) screen.findViewById(R.id.et_activityAddName)).setText(name);
        ((EditText) screen.findViewById(R.id.et_activityAddCertseq)).setText(certseq);
        // Each call reuses the same screen, overwriting both fields each time.
        screen.findViewById(R.id.button_activityAddName_next).performClick();
    }

    @Test
    public void bothScreensCheckNameAndNumberInOrder() {
        // Both screens must give the same messages in the same order.
        for (Class<? extends Activity> type : new Class[] {AddNameCerKey.class, AddNameCerKeyForXXRZ.class}) {
            UserInfo userInfo = TestSupport.account();
            Activity screen = Robolectric.buildActivity(type).setup().get();
            // A blank name together with an empty number gets the incomplete-form message ahead of
            // the single-field checks; a lone space counts as blank.
            submit(screen, " ", "");
            assertEquals("请确保信息完整", TestSupport.dialogText());
            // A missing name is reported before the number is looked at.
            submit(screen, "", TestSupport.LI_MING);
            assertEquals("请输入姓名", TestSupport.dialogText());
            // With a name present, a number of only spaces is reported as missing.
            submit(screen, "李明", "  ");
            assertEquals("请输入身份证号", TestSupport.dialogText());
            // A 17-digit number is rejected as malformed.
            submit(screen, "李明", "11010119900307001");
            assertEquals("身份证号输入错误", TestSupport.dialogText());
            // No failed attempt stores the name or starts another screen.
            assertEquals(null, userInfo.getUsernm());
            assertEquals(null, shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void validInputOpensTheFaceCheck() {
        UserInfo userInfo = TestSupport.account();
        AddNameCerKey screen = Robolectric.buildActivity(AddNameCerKey.class).setup().get();
        // Spaces around both fields are trimmed before storing.
        submit(screen, " 李明 ", TestSupport.LI_MING + " ");
        assertEquals(YTHTActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("李明", userInfo.getUsernm());
        assertEquals(TestSupport.LI_MING, userInfo.getCertseq());
    }

    @Test
    public void validInputIsCheckedByTheServerAndOpensTheResult() throws Exception {
        TestSupport.account();
        AddNameCerKeyForXXRZ screen = Robolectric.buildActivity(AddNameCerKeyForXXRZ.class).setup().get();
        submit(screen, "李明", TestSupport.LI_MING);
        // The server answer arrives after the click, so the test waits for the started intent;
        // peek leaves it queued for the get that follows.
        TestSupport.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(IDCard_RZResult_Activity.class.getName(), result.getComponent().getClassName());
        assertEquals("0", result.getStringExtra("error_no"));
        assertEquals("00", result.getStringExtra("status"));
        assertEquals("500", result.getStringExtra("respcd"));
        // The face photo comes back as the Base64 of TestSupport's face picture for that identity.
        assertEquals(TestSupport.base64(TestSupport.picture(TestSupport.LI_MING + "_face")), result.getStringExtra("facePicMPS"));
        // The input screen stays open behind the result.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aFailedResultQueryIsReportedWithItsReason() throws Exception {
        TestSupport.account();
        // Replaces the static serverManager field with a subclass whose result query answers an
        // error JSON with code -1003.
        Field instance = ServerManagerImpl.class.getDeclaredField("serverManager");
        instance.setAccessible(true);
        instance.set(null, new ServerManagerImpl() {
            @Override
            public String getIDCardFromFlowno(String flowno, String ptyacct, String encrykey) {
                return "{\"error_no\":\"-1003\",\"error_info\":\"流水号不存在\"}";
            }
        });
        try {
            AddNameCerKeyForXXRZ screen = Robolectric.buildActivity(AddNameCerKeyForXXRZ.class).setup().get();
            submit(screen, "李明", TestSupport.LI_MING);
            TestSupport.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent result = shadowOf(screen).getNextStartedActivity();
            // The error code and reason are passed to the result screen unchanged.
            assertEquals("-1003", result.getStringExtra("error_no"));
            assertEquals("流水号不存在", result.getStringExtra("error_info"));
        } finally {
            // Resets the field even when an assertion fails, so the override cannot reach other
            // tests.
            instance.set(null, null);
        }
    }
}
