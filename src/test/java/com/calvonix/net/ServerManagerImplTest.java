package com.calvonix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvonix.TestSupport;
import com.calvonix.entry.UserInfo;
import com.calvonix.utils.Base64Util;
import com.calvonix.utils.HttpsURLConnectionPostMap;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The nine server calls against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerManagerImplTest {

    private static final String KEY = "a1b2c3d4e5f6a7b8DemoSignKey001";
    private final ServerManager manager = ServerManagerImpl.getNewInstence();
    private UserInfo user;

    @BeforeClass
    public static void standIn() throws Exception {
        TestSupport.startStandIn();
    }

    @Before
    public void liMing() {
        user = TestSupport.account();
        user.setUsernm("李明");
        user.setCertseq(TestSupport.LI_MING);
    }

    private static JSONObject first(String reply) throws Exception {
        return new JSONObject(reply).getJSONArray("results").getJSONObject(0);
    }

    private static String errorNo(String reply) throws Exception {
        return new JSONObject(reply).getString("error_no");
    }

    @Test
    public void uploadsRecogniseTheRegistersCard() throws Exception {
        user.setUsernm(null);
        user.setImageIdFront(TestSupport.base64(TestSupport.picture(TestSupport.LI_MING + "_front")));
        user.setImageIdBehand(TestSupport.base64(TestSupport.picture(TestSupport.LI_MING + "_back")));
        assertTrue(manager.upLoadIDCard(user).isSuccess());
        assertEquals("李明", user.getUsernm());
        assertEquals("身份证识别成功", user.getError_info());
        assertEquals("", user.getCerfront());
        assertTrue(manager.upLoadIDCard202(user).isSuccess());
        assertEquals(270, Base64Util.decodeBase64ToBitmap(user.getCertnegative()).getHeight());

        user.setImageIdFront(user.getImageIdBehand());
        assertFalse(manager.upLoadIDCard202(user).isSuccess());
        assertEquals("-1004", user.getError_no());
        assertEquals("未能识别身份证，请重新拍摄", user.getError_info());
    }

    @Test
    public void faceCheckScoresThePhotoAgainstThePortrait() throws Exception {
        user.setFaceImgCaptureFile(TestSupport.base64(TestSupport.picture(TestSupport.LI_MING + "_face")));
        String flow = first(manager.getFlowno(user)).getString("sysseqnb");
        JSONObject result = first(manager.getMpssim(flow, "demo001", KEY));
        assertEquals("00", result.getString("status"));
        assertEquals("500", result.getString("respcd"));
        assertEquals(100.0, result.getDouble("mpssim"), 0);
        assertEquals("-1003", errorNo(manager.getMpssim("ZT0", "demo001", KEY)));
        assertEquals("-1002", errorNo(manager.getMpssim(flow, "demo001", "another key")));
    }

    @Test
    public void idCheckAnswersTheVerdictAndThePortrait() throws Exception {
        JSONObject result = first(manager.getIDCardFromFlowno(first(manager.getIDCardIsTrue(user)).getString("sysseqnb"), "demo001", KEY));
        assertEquals("00", result.getString("status"));
        assertEquals("500", result.getString("respcd"));
        assertEquals(TestSupport.base64(TestSupport.picture(TestSupport.LI_MING + "_face")), result.getString("facePicMPS"));
        user.setCertseq("110101199001010000");
        result = first(manager.getIDCardFromFlowno(first(manager.getIDCardIsTrue(user)).getString("sysseqnb"), "demo001", KEY));
        assertEquals("03", result.getString("status"));
        assertEquals("-1003", errorNo(manager.getIDCardFromFlowno("ZT0", "demo001", KEY)));
    }

    @Test
    public void securityCodeSettlesTheFlow() throws Exception {
        String flow = first(manager.getScurityCode("13800000000", "demo001", "DEMO01", KEY)).getString("sysseqnb");
        String code = null;
        for (String line : TestSupport.standInOutput.toArray(new String[0])) {
            if (line.startsWith("SMS to 13800000000: code ") && line.endsWith(" sysseqnb " + flow)) {
                code = line.split(" ")[4];
            }
        }
        user.setPhoneNo("13800000000");
        user.setCcrNo("6222020000000001");
        assertEquals("-1005", errorNo(manager.getCCRResult(user, "000000".equals(code) ? "111111" : "000000", flow)));
        assertEquals("0", errorNo(manager.getCCRResult(user, code, flow)));
        JSONObject result = first(manager.getCCR(user, flow));
        assertEquals("00", result.getString("status"));
        assertEquals("500", result.getString("respcd"));
        assertEquals("6222020000000001", result.getString("acctno"));
        assertEquals("-1003", errorNo(manager.getCCR(user, "ZT0")));
    }

    @Test
    public void noServerReadsAsANetworkError() throws Exception {
        TestSupport.stopStandIn();
        try {
            user.setImageIdFront("");
            assertEquals("网络异常，请重新尝试", manager.upLoadIDCard(user).getError_info());
            assertEquals("网络异常，请重新尝试", manager.upLoadIDCard202(user).getError_info());
            assertFalse(user.isSuccess());
            assertEquals("", manager.getMpssim("ZT1", "demo001", KEY));
            assertEquals("", manager.getCCR(user, "ZT1"));
            assertEquals("", manager.getIDCardFromFlowno("ZT1", "demo001", KEY));
        } finally {
            TestSupport.startStandIn();
        }
    }

    @Test
    public void theStandInWithAnotherOrAnExpiredCertificateIsRefused() throws Exception {
        String pinned = "EMAILADDRESS=root@localhost.localdomain, CN=localhost.localdomain, OU=IT, O=MyCompany, L=Seattle, ST=WA, C=US";
        String[][] certificates = {{"CN=other.example, O=Other, C=US", "-validity", "90"}, {pinned, "-startdate", "-3d", "-validity", "1"}};
        for (String[] certificate : certificates) {
            File dir = Files.createTempDirectory("other").toFile();
            Files.copy(Paths.get("stubs", "accounts.txt"), dir.toPath().resolve("accounts.txt"));
            Files.copy(Paths.get("stubs", "citizens.txt"), dir.toPath().resolve("citizens.txt"));
            List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                    "-storetype", "PKCS12", "-keystore", dir + "/server.p12", "-storepass", "changeit", "-dname"));
            command.addAll(Arrays.asList(certificate));
            Process keytool = new ProcessBuilder(command).inheritIO().start();
            assertEquals(0, keytool.waitFor());
            int port;
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            Process other = TestSupport.launch(port, dir.getPath());
            try {
                HashMap<String, String> query = new HashMap<String, String>();
                query.put("funcNo", "2000102");
                assertEquals(certificate[0], "", HttpsURLConnectionPostMap.SendHttpsPOST("https://127.0.0.1:" + port + "/servlet/json", query));
            } finally {
                other.destroy();
            }
        }
    }
}
