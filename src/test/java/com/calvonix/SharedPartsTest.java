/*
 * Robolectric tests that build real screens and call shared helpers directly. They check the
 * header and progress views, DialogView, resource lookup by name, image caching, the cache root,
 * the thread pool, the media player and logging. Each test stands alone. Screens come fresh from
 * Robolectric.buildActivity with setup, which takes them through create, start and resume.
 */
package com.calvonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.calvonix.activity.open.AddFirstActivity;
import com.calvonix.activity.open.R;
import com.calvonix.activity.open.YTHTActivity;
import com.calvonix.app.CacheManager;
import com.calvonix.util.ImageLoad;
import com.calvonix.util.LogUtils;
import com.calvonix.util.ThreadPool;
import com.calvonix.utils.Base64Util;
import com.calvonix.utils.MResource;
import com.calvonix.utils.MediaPlayerHandler;
import com.calvonix.view.DialogView;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The controls and utilities that the screens share. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

    @Test
    public void headViewTitlesTheScreenAndBackClosesIt() {
        // setup brings the screen to resumed, so its header view exists; clicking iv_back must
        // finish the screen.
        Activity screen = Robolectric.buildActivity(AddFirstActivity.class).setup().get();
        assertEquals("机构账号", ((TextView) screen.findViewById(R.id.tv_headerView)).getText().toString());
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void progressViewColoursTheCurrentStep() {
        // Colours are looked up by name through MResource, so the test follows the resource values
        // rather than fixed numbers.
        MResource resources = MResource.initMResource(RuntimeEnvironment.getApplication());
        int red = resources.getColorByName("zt_open_red_headview_background");
        int gray = resources.getColorByName("zt_open_gray_progress");
        Activity screen = Robolectric.buildActivity(YTHTActivity.class).setup().get();
        // On YTHTActivity, step 3 must be shown red and step 1 gray.
        assertEquals(red, ((TextView) screen.findViewById(R.id.tv_progress_3)).getCurrentTextColor());
        assertEquals(gray, ((TextView) screen.findViewById(R.id.tv_progress_1)).getCurrentTextColor());
    }

    @Test
    public void dialogViewShowsOnlyTheLinesItIsGiven() {
        Activity screen = Robolectric.buildActivity(AddFirstActivity.class).setup().get();
        DialogView dialog = new DialogView(screen);
        dialog.setMessage("请输入姓名");
        // An empty message must not replace the earlier one. tv_dialog_message1, never set here,
        // must stay hidden while the second line set through setMessage2 shows.
        dialog.setMessage("");
        dialog.setMessage2("第二行");
        dialog.show();
        assertEquals("请输入姓名", dialog.getTv_dialog_message().getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_dialog_message1).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_dialog_message2).getVisibility());
        assertEquals(View.GONE, dialog.getTv_dialog_title().getVisibility());
        // The title stays hidden until setTile gives it text; the right button must then close the
        // dialog.
        dialog.setTile("提示");
        assertEquals(View.VISIBLE, dialog.getTv_dialog_title().getVisibility());
        dialog.getRightView().performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void imagesLoadByNameAndRoundTripThroughBase64() throws Exception {
        MResource resources = MResource.initMResource(RuntimeEnvironment.getApplication());
        // Lookups by name must give the same layout id as R and the very same styleable array
        // object.
        assertEquals(R.layout.zt_open_dialog, resources.getLayoutIdByName("zt_open_dialog"));
        assertSame(R.styleable.zt_open_headview_attrs, MResource.getStyleableArray(RuntimeEnvironment.getApplication(), "zt_open_headview_attrs"));
        ImageLoad load = ImageLoad.getImageLoad(RuntimeEnvironment.getApplication(), resources);
        Bitmap yes = load.imageLoad("idcard_yes");
        // Loading the same name twice must return the same Bitmap instance, and the Base64 round
        // trip must keep its width and height.
        assertSame(yes, load.imageLoad("idcard_yes"));
        Bitmap back = Base64Util.decodeBase64ToBitmap(Base64Util.encodeBase64(yes));
        assertEquals(yes.getWidth(), back.getWidth());
        assertEquals(yes.getHeight(), back.getHeight());
    }

    @Test
    public void cacheRootIsMadeOnlyOnMountedStorage() throws Exception {
        // With mounted storage the root must be an existing directory ending in /pic_temp;
        // read-only storage must give an empty string.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String root = CacheManager.getRootPath();
        assertTrue(root, root.endsWith("/pic_temp") && new File(root).isDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertEquals("", CacheManager.getRootPath());
    }

    @Test
    public void threadPoolRunsWorkAndStartsAfreshAfterStop() throws Exception {
        ThreadPool pool = ThreadPool.getInstance();
        // The latch counts down once per task, so all four tasks must run within five seconds;
        // after stop, getInstance must build a new pool.
        CountDownLatch done = new CountDownLatch(4);
        for (int i = 0; i < 4; i++) {
            pool.start(done::countDown);
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        pool.stop();
        assertTrue(ThreadPool.getInstance() != pool);
    }

    @Test
    public void playerAndLogStayQuietOnBadInput() {
        MediaPlayerHandler player = MediaPlayerHandler.getInstance(RuntimeEnvironment.getApplication());
        // Resource id 0 must not throw. After unregistPlayer the player is null, and a new
        // getInstance call must hold one again.
        player.doPlay(0);
        player.unregistPlayer();
        assertNull(player.getPlayer());
        assertTrue(MediaPlayerHandler.getInstance(RuntimeEnvironment.getApplication()).getPlayer() != null);
        LogUtils.d("tag", "message");
        LogUtils.d_Long("tag", "message");
        // No lines logged under the tag shows that LogUtils writes nothing to the log in this test
        // setup.
        assertTrue(ShadowLog.getLogsForTag("tag").isEmpty());
    }
}
