package com.calvonix;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvonix.entry.UserInfo;
import com.calvonix.view.DialogView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** What the tests share: the server stand-in, the institution account and waiting for work. */
public class TestSupport {

    public static final String LI_MING = "110101199003070011";
    public static final String WANG_FANG = "310101198511220023";

    /** Every line the stand-in printed, its text messages among them. */
    public static final List<String> standInOutput = Collections.synchronizedList(new ArrayList<String>());
    private static Process standIn;

    /** Starts stubs/VerifyServer.java at the address the build hands the module, once. */
    public static synchronized void startStandIn() throws Exception {
        if (standIn == null || !standIn.isAlive()) {
            standIn = launch(new URL(System.getProperty("calvonix.server")).getPort(), "stubs");
        }
    }

    /** Runs the stand-in on the port with the data (and certificate) in dir, and waits until it listens. */
    public static Process launch(int port, String dir) throws Exception {
        Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/VerifyServer.java", String.valueOf(port), dir).redirectErrorStream(true).start();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        final CountDownLatch listening = new CountDownLatch(1);
        Thread pump = new Thread(() -> {
            try {
                for (String line; (line = reader.readLine()) != null;) {
                    standInOutput.add(line);
                    if (line.contains("listening")) {
                        listening.countDown();
                    }
                }
            } catch (Exception ignored) {
            }
        });
        pump.setDaemon(true);
        pump.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        assertTrue("the server stand-in did not start: " + standInOutput, listening.await(60, TimeUnit.SECONDS));
        return server;
    }

    public static synchronized void stopStandIn() throws Exception {
        standIn.destroy();
        standIn.waitFor();
    }

    /** A fresh UserInfo with the stand-in's first institution account, as the embedding app hands it in. */
    public static UserInfo account() {
        UserInfo.setUserInfo(null);
        UserInfo userInfo = UserInfo.getUserInfo();
        userInfo.setPtyacct("demo001");
        userInfo.setPtycd("DEMO01");
        userInfo.setEncrykey("a1b2c3d4e5f6a7b8DemoSignKey001");
        return userInfo;
    }

    /** Runs the main looper until done holds, while other threads do their work. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(50);
        }
    }

    public static String picture(String name) {
        return Paths.get("stubs", "img", name + ".png").toAbsolutePath().toString();
    }

    public static String base64(String path) throws Exception {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(path)));
    }

    /** The message of the dialog shown last when it is a DialogView, else null. */
    public static String dialogText() {
        Object dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof DialogView ? ((DialogView) dialog).getTv_dialog_message().getText().toString() : null;
    }
}
