package com.calvonix.activity.open;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.calvonix.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher, run with the server stand-in: also the README's start. */
@RunWith(RobolectricTestRunner.class)
public class ZTOpenFirstActivityTest {

    @BeforeClass
    public static void standIn() throws Exception {
        TestSupport.startStandIn();
    }

    @Test
    public void eachButtonOpensItsFlow() {
        TestSupport.account();
        ZTOpenFirstActivity home = Robolectric.buildActivity(ZTOpenFirstActivity.class).setup().get();
        int[] buttons = {R.id.button_first_account, R.id.button_first_upload, R.id.button_first_face, R.id.button_first_xxrz};
        Class<?>[] screens = {AddFirstActivity.class, UploadIdCardFor202Activity.class, AddNameCerKey.class, AddNameCerKeyForXXRZ.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Class<?> screen = screens[i];
            assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class)).setup();
        }
    }
}
