package cn.com.broadlink.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.base.BLCommonTools;
import cn.com.broadlink.base.BLLoginResult;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BLAccountTest {

    private HttpServer server;
    private final List<Map<String, List<String>>> headers = new ArrayList<>();
    private final List<byte[]> bodies = new ArrayList<>();
    private String answer;

    @Before
    public void setUp() throws Exception {
        System.setProperty("bl.account.token.secret", "token-secret");
        System.setProperty("bl.account.body.secret", "body-secret");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            headers.add(exchange.getRequestHeaders());
            bodies.add(readAll(exchange.getRequestBody()));
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        BLApiUrls.Account.setUrlBase("http://127.0.0.1:" + server.getAddress().getPort());
        BLAccount.init("company-1", "license-1");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void loginSendsEncryptedBodyAndKeepsTheSession() throws Exception {
        answer = "{\"status\":-1008,\"msg\":\"wrong password\"}";
        BLLoginResult failed = BLAccount.login("user@example.com", "bad");
        assertEquals(-1008, failed.getStatus());
        assertNull(BLAccount.isLoginSuccess());

        answer = "{\"status\":0,\"userid\":\"u1\",\"loginsession\":\"s1\",\"nickname\":\"Ann\"}";
        BLLoginResult result = BLAccount.login("user@example.com", "secret");
        assertTrue(result.succeed());
        assertEquals("u1", result.getUserid());
        assertEquals("s1", result.getLoginsession());
        assertSame(result, BLAccount.isLoginSuccess());

        Map<String, List<String>> sent = headers.get(1);
        String timestamp = sent.get("Timestamp").get(0);
        assertTrue(Math.abs(Long.parseLong(timestamp) - System.currentTimeMillis() / 1000L) < 60);
        String json = "{\"account\":\"user@example.com\",\"password\":\"secret\"}";
        assertEquals(BLCommonTools.md5(json + "body-secret"), sent.get("Token").get(0));
        assertEquals("license-1", sent.get("Licenseid").get(0));

        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        byte[] key = BLCommonTools.parseStringToByte(BLCommonTools.md5(timestamp + "token-secret"));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        String plain = new String(cipher.doFinal(bodies.get(1)), StandardCharsets.UTF_8).replace("\0", "");
        assertEquals(json, plain);

        // Later calls carry the session.
        answer = "{\"status\":0}";
        assertTrue(BLAccount.modifyUserNickname("Bea").succeed());
        assertEquals("s1", headers.get(2).get("Loginsession").get(0));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
