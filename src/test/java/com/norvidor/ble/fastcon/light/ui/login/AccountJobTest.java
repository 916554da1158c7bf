package com.norvidor.ble.fastcon.light.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.account.BLAccount;
import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.base.BLCommonTools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountCacheHelper;
import com.norvidor.ble.fastcon.light.ui.login.ui.AccountInfoActivity;
import com.norvidor.ble.fastcon.light.ui.login.ui.ChangePasswordActivity;
import com.norvidor.ble.fastcon.light.ui.login.ui.LoginActivity;
import com.norvidor.ble.fastcon.light.ui.login.ui.SelectServerActivity;
import com.norvidor.ble.fastcon.light.ui.login.ui.UnregisterTipActivity;
import com.norvidor.ble.fastcon.light.ui.login.ui.UnregisterVerifyActivity;
import com.norvidor.ble.fastcon.light.view.BLInputTextView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 2: the account screens from the Me tab against a local account server: choose a server, log
 * in, what the app keeps and shows, change the password and delete the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    private HttpServer server;
    /** Requests the server got: path and decrypted JSON body, in order. */
    private final List<String[]> requests = new ArrayList<>();
    private final List<String> sessions = new ArrayList<>();
    private final Map<String, String> answers = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        System.setProperty("bl.account.token.secret", "token-secret");
        System.setProperty("bl.account.body.secret", "body-secret");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String time = exchange.getRequestHeaders().getFirst("Timestamp");
            String body;
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                        BLCommonTools.parseStringToByte(BLCommonTools.md5(time + "token-secret")), "AES"));
                body = new String(cipher.doFinal(readAll(exchange.getRequestBody())), StandardCharsets.UTF_8).replace("\0", "");
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            synchronized (requests) {
                requests.add(new String[]{path, body});
                sessions.add(exchange.getRequestHeaders().getFirst("Loginsession"));
            }
            byte[] out = answers.getOrDefault(path, "{\"status\":0}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void loginFromMeTabKeepsUserShowsItAndUnregisterClearsIt() throws Exception {
        LoginActivity login = openLogin(0);
        // The title bar names the chosen server; the account region is saved.
        assertEquals("account-eu.example.com", StorageHelper.readAccountRegion());
        assertTrue(AppLauncher.texts(login.getWindow().getDecorView()).contains(login.getString(R.string.server_europe)));

        answers.put("/account/login", "{\"status\":0,\"userid\":\"u1\",\"loginsession\":\"s1\",\"nickname\":\"Ann\"}");
        type(login, R.id.input_view_email, "ann@example.com");
        type(login, R.id.input_view_pwd, "secret1");
        click(login.findViewById(R.id.btn_login));
        Intent next = waitStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/account/login", requests.get(0)[0]);
        assertEquals("{\"account\":\"ann@example.com\",\"password\":\"secret1\"}", requests.get(0)[1]);
        BLAccountCacheHelper user = BLAccountCacheHelper.userInfo();
        assertEquals("ann@example.com", user.getAccount());
        assertEquals("u1", user.getUserId());
        assertEquals("s1", user.getSession());

        // Back on the main screen the Me tab shows the account, which opens the account info.
        FragmentActivity main = (FragmentActivity) AppLauncher.start(next);
        View me = meTab(main);
        TextView tvUser = me.findViewById(R.id.tv_user);
        assertEquals("ann@example.com", tvUser.getText().toString());
        click(tvUser);
        Activity info = AppLauncher.start(waitStarted());
        assertTrue(info instanceof AccountInfoActivity);
        assertEquals("ann@example.com", ((TextView) info.findViewById(R.id.tv_email)).getText().toString());
        assertEquals(info.getString(R.string.server_europe), ((TextView) info.findViewById(R.id.tv_region)).getText().toString());

        // Delete the account: tip -> verify -> send code -> type it -> delete.
        click(info.findViewById(R.id.group_del_account));
        Activity tip = AppLauncher.start(waitStarted());
        assertTrue(tip instanceof UnregisterTipActivity);
        click(tip.findViewById(R.id.btn_verify));
        Activity verify = AppLauncher.start(waitStarted());
        assertTrue(verify instanceof UnregisterVerifyActivity);
        click(verify.findViewById(R.id.tv_send));
        waitRequests(2);
        assertEquals("/account/destroycode", requests.get(1)[0]);
        assertEquals("ann@example.com", JSON.parseObject(requests.get(1)[1]).getString("account"));
        ((EditText) verify.findViewById(R.id.et_code)).setText("246810");
        click(verify.findViewById(R.id.btn_delete));
        assertEquals(MainActivity.class.getName(), waitStarted().getComponent().getClassName());
        JSONObject destroy = JSON.parseObject(requests.get(2)[1]);
        assertEquals("/account/destroy", requests.get(2)[0]);
        assertEquals("ann@example.com", destroy.getString("account"));
        assertEquals("246810", destroy.getString("code"));
        assertEquals("s1", sessions.get(2));
        assertNull(user.getAccount());
        assertNull(user.getSession());
    }

    @Test
    public void changePasswordFromAccountInfoSendsCodeAndNewPasswordThenSignsOut() throws Exception {
        // Signed in on an earlier run: the start hands the kept session to the account service.
        BLAccountCacheHelper.userInfo().login("bob@example.com", "u2", "s2");
        FragmentActivity main = launchAndWait();
        for (int i = 0; i < 100 && !"s2".equals(BLAccount.isLoginSuccess().getLoginsession()); i++) {
            Thread.sleep(50);
        }
        assertEquals("u2", BLAccount.isLoginSuccess().getUserid());
        ((EBaseApplication) main.getApplication()).initApiUrl("http://127.0.0.1:" + server.getAddress().getPort());
        click(meTab(main).findViewById(R.id.iv_icon));
        Activity info = AppLauncher.start(waitStarted());
        assertTrue(info instanceof AccountInfoActivity);
        click(info.findViewById(R.id.group_change_pwd));
        Activity change = AppLauncher.start(waitStarted());
        assertTrue(change instanceof ChangePasswordActivity);
        assertEquals("bob@example.com", ((BLInputTextView) change.findViewById(R.id.input_view_email)).getText());
        click(change.findViewById(R.id.tv_send));
        waitRequests(1);
        assertEquals("/account/retrievecode", requests.get(0)[0]);
        assertEquals("bob@example.com", JSON.parseObject(requests.get(0)[1]).getString("account"));
        waitToast(change.getString(R.string.common_send_code_ok));

        ((EditText) change.findViewById(R.id.et_code)).setText("1357");
        type(change, R.id.input_view_pwd, "newpass1");
        type(change, R.id.input_view_pwd2, "newpass2");
        click(change.findViewById(R.id.btn_login));
        assertEquals(change.getString(R.string.user_login_error_check_password), ShadowToast.getTextOfLatestToast());

        type(change, R.id.input_view_pwd2, "newpass1");
        Thread.sleep(600);
        click(change.findViewById(R.id.btn_login));
        assertEquals(MainActivity.class.getName(), waitStarted().getComponent().getClassName());
        assertEquals("/account/retrievepassword", requests.get(1)[0]);
        JSONObject sent = JSON.parseObject(requests.get(1)[1]);
        assertEquals("bob@example.com", sent.getString("account"));
        assertEquals("1357", sent.getString("verifyCode"));
        assertEquals("newpass1", sent.getString("newPassword"));
        assertEquals("s2", sessions.get(1));
        assertNull(BLAccountCacheHelper.userInfo().getSession());
        assertEquals("bob@example.com", BLAccountCacheHelper.userInfo().getAccount());
    }

    @Test
    public void badAccountAndRefusedLoginKeepNobodySignedIn() throws Exception {
        LoginActivity login = openLogin(0);
        type(login, R.id.input_view_email, "not-an-email");
        type(login, R.id.input_view_pwd, "secret1");
        click(login.findViewById(R.id.btn_login));
        assertEquals(login.getString(R.string.user_input_email), ShadowToast.getTextOfLatestToast());
        assertTrue(requests.isEmpty());

        answers.put("/account/login", "{\"status\":-1008,\"msg\":\"wrong password\"}");
        type(login, R.id.input_view_email, "ann@example.com");
        Thread.sleep(600);
        click(login.findViewById(R.id.btn_login));
        waitRequests(1);
        waitToast(login.getString(R.string.user_login_error_1));
        assertNull(BLAccountCacheHelper.userInfo().getUserId());
        assertNull(nextScreen());
    }

    /**
     * Main screen -> Me tab -> the user icon -> (first time) server list, pick row serverRow ->
     * login screen, which is then pointed at the local server through the app's own URL setting.
     */
    private LoginActivity openLogin(int serverRow) throws Exception {
        FragmentActivity main = launchAndWait();
        click(meTab(main).findViewById(R.id.iv_icon));
        Activity select = AppLauncher.start(waitStarted());
        assertTrue(select instanceof SelectServerActivity);
        RecyclerView rv = select.findViewById(R.id.rv_content);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(serverRow).itemView.performClick();
        click(select.findViewById(R.id.tv_next));
        LoginActivity login = (LoginActivity) AppLauncher.start(waitStarted());
        // The login screen addresses the account service of the chosen server.
        assertEquals("https://app-service-" + StorageHelper.readAccountRegion(), BLApiUrls.Account.getUrlBase());
        ((EBaseApplication) login.getApplication()).initApiUrl("http://127.0.0.1:" + server.getAddress().getPort());
        return login;
    }

    private static FragmentActivity launchAndWait() throws InterruptedException {
        // initLater sets the account URL on its own thread; let it do so first (the URL table is
        // static and outlives the previous test's app).
        BLApiUrls.Account.setUrlBase(null);
        FragmentActivity main = (FragmentActivity) AppLauncher.launch();
        for (int i = 0; i < 200 && BLApiUrls.Account.getUrlBase() == null; i++) {
            Thread.sleep(50);
        }
        return main;
    }

    private static View meTab(FragmentActivity main) {
        View tab = ((android.view.ViewGroup) main.findViewById(R.id.ll_menu)).getChildAt(3);
        tab.performClick();
        AppLauncher.idle();
        return main.getSupportFragmentManager().findFragmentByTag("TAB_ME").getView();
    }

    private static void type(Activity activity, int id, String text) {
        ((BLInputTextView) activity.findViewById(id)).setText(text);
    }

    /** Lets the screen's 300 ms input check run, then taps as a user. */
    private static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertTrue(view.isEnabled());
        view.performClick();
        AppLauncher.idle();
    }

    private void waitRequests(int count) throws InterruptedException {
        for (int i = 0; i < 200 && requests.size() < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, requests.size());
    }

    private static void waitToast(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            AppLauncher.idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the io thread's answer to reach the main thread and start the next screen. */
    private static Intent waitStarted() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            AppLauncher.idle();
            Intent next = nextScreen();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen started");
    }

    /** The next screen started; a system permission request (the main screen asks for Bluetooth) is skipped. */
    private static Intent nextScreen() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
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
