/*
 * Exercises the Me tab's account screens under Robolectric against a cloud that prints its
 * verification codes to standard output. capturePrinted copies System.out into PRINTED once for
 * the whole run, and printedCode scans that copy from sRead onward, so each code is taken once and
 * codes must be read in the order they were asked for. Screens are followed with waitStarted,
 * which idles the main looper until the app starts its next screen, after which AppLauncher.start
 * builds it. Taps go through click, which first moves the main looper past the screens' input
 * check and requires the button to be enabled.
 */
package com.norvidor.ble.fastcon.light.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import cn.com.broadlink.account.params.BLRegistParam;
import cn.com.broadlink.base.BLApiUrls;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountCacheHelper;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountService;
import com.norvidor.ble.fastcon.light.ui.login.ui.AccountInfoActivity;
import com.norvidor.ble.fastcon.light.ui.login.ui.AccountRegisterActivity;
import com.norvidor.ble.fastcon.light.ui.login.ui.ChangePasswordActivity;
import com.norvidor.ble.fastcon.light.ui.login.ui.LoginActivity;
import com.norvidor.ble.fastcon.light.ui.login.ui.SelectServerActivity;
import com.norvidor.ble.fastcon.light.ui.login.ui.UnregisterTipActivity;
import com.norvidor.ble.fastcon.light.ui.login.ui.UnregisterVerifyActivity;
import com.norvidor.ble.fastcon.light.view.BLInputTextView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens from the Me tab against the cloud's stand-in: choose a server,
 * register with the code the cloud prints, sign out and log in, change the password and delete
 * the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    /** What was printed to standard output, where the cloud's codes go. */
    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();
    /**
     * Set once the copy is in place, so later calls don't wrap System.out again and record every
     * byte twice.
     */
    private static boolean sCapturing;
    /** How far the printed output has been read. */
    private static int sRead;

    @Before
    public void setUp() {
        // Runs before each test, but the static flag means the copy is installed only once per
        // run.
        capturePrinted();
    }

    /** Keeps a copy of what is printed from now on. */
    public static synchronized void capturePrinted() {
        if (sCapturing) {
            return;
        }
        sCapturing = true;
        // The previous stream is kept so that output still reaches the console as well as the
        // buffer.
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                // Writes take PRINTED's lock, as printedCode does when it reads, so a read never
                // interleaves with a write.
                synchronized (PRINTED) {
                    PRINTED.write(b);
                }
            }
        }, true));
    }

    @Test
    public void registerWithThePrintedCodeSignOutAndLogIn() throws Exception {
        // Row 0 of the server list is the one whose region the assertions below expect.
        LoginActivity login = openLogin(0);
        // The title bar names the chosen server; the account region is saved.
        assertEquals("account-eu.example.com", StorageHelper.readAccountRegion());
        assertTrue(AppLauncher.texts(login.getWindow().getDecorView()).contains(login.getString(R.string.server_europe)));

        click(login.findViewById(R.id.tv_sign_up));
        Activity register = AppLauncher.start(waitStarted());
        assertTrue(register instanceof AccountRegisterActivity);
        type(register, R.id.input_view_email, "ann@example.com");
        click(register.findViewById(R.id.tv_send));
        ((EditText) register.findViewById(R.id.et_code)).setText(printedCode("ann@example.com"));
        type(register, R.id.input_view_pwd, "secret12");
        type(register, R.id.input_view_pwd2, "secret12");
        click(register.findViewById(R.id.btn_login));
        FragmentActivity main = (FragmentActivity) AppLauncher.start(waitStarted());
        assertEquals("ann@example.com", BLAccountCacheHelper.userInfo().getAccount());
        // Kept to prove that the later login gets a new session rather than this one.
        String firstSession = BLAccountCacheHelper.userInfo().getSession();
        assertNotNull(firstSession);

        // The Me tab shows the account, whose info screen signs out.
        TextView tvUser = meTab(main).findViewById(R.id.tv_user);
        assertEquals("ann@example.com", tvUser.getText().toString());
        click(tvUser);
        Activity info = AppLauncher.start(waitStarted());
        assertTrue(info instanceof AccountInfoActivity);
        assertEquals(info.getString(R.string.server_europe), ((TextView) info.findViewById(R.id.tv_region)).getText().toString());
        click(info.findViewById(R.id.btn_exit));
        main = (FragmentActivity) AppLauncher.start(waitStarted());
        // Signing out clears the session; the account name is still cached.
        assertNull(BLAccountCacheHelper.userInfo().getSession());

        // Log in again: a bad address and a wrong password are refused, the right one signs in.
        click(meTab(main).findViewById(R.id.iv_icon));
        login = (LoginActivity) AppLauncher.start(waitStarted());
        type(login, R.id.input_view_email, "not-an-email");
        type(login, R.id.input_view_pwd, "secret12");
        click(login.findViewById(R.id.btn_login));
        // The address check runs on the device, so its toast is there right after the tap, without
        // waitToast.
        assertEquals(login.getString(R.string.user_input_email), ShadowToast.getTextOfLatestToast());
        type(login, R.id.input_view_email, "ann@example.com");
        type(login, R.id.input_view_pwd, "wrong123");
        Thread.sleep(600);
        click(login.findViewById(R.id.btn_login));
        // A wrong password is refused by the cloud, whose answer arrives off the main thread,
        // hence the wait for the toast.
        waitToast(login.getString(R.string.user_login_error_1));
        assertNull(BLAccountCacheHelper.userInfo().getUserId());
        // The refused login neither stores a user id nor opens another screen.
        assertNull(AppLauncher.nextScreen());

        type(login, R.id.input_view_pwd, "secret12");
        Thread.sleep(600);
        click(login.findViewById(R.id.btn_login));
        assertEquals(MainActivity.class.getName(), waitStarted().getComponent().getClassName());
        assertEquals("ann@example.com", BLAccountCacheHelper.userInfo().getAccount());
        assertNotNull(BLAccountCacheHelper.userInfo().getSession());
        // The new login's session must differ from the one registration gave.
        assertTrue(!firstSession.equals(BLAccountCacheHelper.userInfo().getSession()));
    }

    @Test
    public void changePasswordFromAccountInfoWithThePrintedCodeThenSignsOut() throws Exception {
        FragmentActivity main = launchAndWait();
        // Registering signs in, so the icon below opens the account info rather than the server
        // list that openLogin meets.
        register("bob@example.com");
        click(meTab(main).findViewById(R.id.iv_icon));
        Activity info = AppLauncher.start(waitStarted());
        assertTrue(info instanceof AccountInfoActivity);
        click(info.findViewById(R.id.group_change_pwd));
        Activity change = AppLauncher.start(waitStarted());
        assertTrue(change instanceof ChangePasswordActivity);
        // The change screen fills in the signed-in account, so only the code and passwords are
        // typed.
        assertEquals("bob@example.com", ((BLInputTextView) change.findViewById(R.id.input_view_email)).getText());
        click(change.findViewById(R.id.tv_send));
        waitToast(change.getString(R.string.common_send_code_ok));

        ((EditText) change.findViewById(R.id.et_code)).setText(printedCode("bob@example.com"));
        type(change, R.id.input_view_pwd, "newpass1");
        type(change, R.id.input_view_pwd2, "newpass2");
        click(change.findViewById(R.id.btn_login));
        // Mismatched passwords are refused on the device with an immediate toast, and the cloud
        // isn't asked.
        assertEquals(change.getString(R.string.user_login_error_check_password), ShadowToast.getTextOfLatestToast());

        type(change, R.id.input_view_pwd2, "newpass1");
        Thread.sleep(600);
        click(change.findViewById(R.id.btn_login));
        assertEquals(MainActivity.class.getName(), waitStarted().getComponent().getClassName());
        // A password change signs out: the session is cleared but the account name stays cached.
        assertNull(BLAccountCacheHelper.userInfo().getSession());
        assertEquals("bob@example.com", BLAccountCacheHelper.userInfo().getAccount());
        // The cloud kept the new password.
        assertEquals(-1008, new BLAccountService().login("bob@example.com", "secret12").blockingGet().getStatus());
        assertTrue(new BLAccountService().login("bob@example.com", "newpass1").blockingGet().succeed());
    }

    @Test
    public void unregisterWithThePrintedCodeDeletesTheAccount() throws Exception {
        FragmentActivity main = launchAndWait();
        register("cy@example.com");
        click(meTab(main).findViewById(R.id.tv_user));
        Activity info = AppLauncher.start(waitStarted());
        // Delete the account: tip -> verify -> send code -> type it -> delete.
        click(info.findViewById(R.id.group_del_account));
        Activity tip = AppLauncher.start(waitStarted());
        assertTrue(tip instanceof UnregisterTipActivity);
        click(tip.findViewById(R.id.btn_verify));
        Activity verify = AppLauncher.start(waitStarted());
        assertTrue(verify instanceof UnregisterVerifyActivity);
        click(verify.findViewById(R.id.tv_send));
        ((EditText) verify.findViewById(R.id.et_code)).setText(printedCode("cy@example.com"));
        click(verify.findViewById(R.id.btn_delete));
        assertEquals(MainActivity.class.getName(), waitStarted().getComponent().getClassName());
        assertNull(BLAccountCacheHelper.userInfo().getAccount());
        assertNull(BLAccountCacheHelper.userInfo().getSession());
        assertEquals(-1008, new BLAccountService().login("cy@example.com", "secret12").blockingGet().getStatus());
    }

    /**
     * Registers the account (password secret12) through the app's account service with the
     * printed code, once the app's start has set the account service up: signed in.
     */
    public static void register(String account) throws Exception {
        // Called here too, since other test classes call register without this class's setup.
        capturePrinted();
        // Waits at most 200 × 50 ms = 10 s for the app's start to set the account URL, which the
        // service calls below need.
        for (int i = 0; i < 200 && BLApiUrls.Account.getUrlBase() == null; i++) {
            Thread.sleep(50);
        }
        assertTrue(new BLAccountService().sendRegVCode(account).blockingGet().succeed());
        BLRegistParam param = new BLRegistParam();
        param.setPhoneOrEmail(account);
        param.setPassword("secret12");
        // The code is read only after sendRegVCode succeeded, so the printed code belongs to this
        // request.
        param.setCode(printedCode(account));
        assertTrue(new BLAccountService().regist(param, null).blockingGet().succeed());
    }

    /** The next code the cloud printed for the account (since capturePrinted), as a user reads it. */
    public static String printedCode(String account) throws InterruptedException {
        // Pattern.quote makes the dots and other characters of the account match literally.
        Pattern code = Pattern.compile("verification code for " + Pattern.quote(account) + ": (\\d+)");
        for (int i = 0; i < 200; i++) {
            synchronized (PRINTED) {
                // The whole buffer is decoded on each try, but the search starts at sRead, the end
                // of the last code taken, so an older code for the same account is skipped.
                Matcher m = code.matcher(new String(PRINTED.toByteArray(), StandardCharsets.UTF_8));
                if (m.find(sRead)) {
                    sRead = m.end();
                    return m.group(1);
                }
            }
            Thread.sleep(50);
            // Between tries the main looper is idled so that work the app posted there can still
            // run.
            AppLauncher.idle();
        }
        // After 200 tries of 50 ms, about 10 s, with no match the test fails with the account
        // named.
        throw new AssertionError("no code printed for " + account);
    }

    /**
     * Main screen -> Me tab -> the user icon -> (first time) server list, pick row serverRow ->
     * login screen.
     */
    private LoginActivity openLogin(int serverRow) throws Exception {
        FragmentActivity main = launchAndWait();
        click(meTab(main).findViewById(R.id.iv_icon));
        Activity select = AppLauncher.start(waitStarted());
        assertTrue(select instanceof SelectServerActivity);
        RecyclerView rv = select.findViewById(R.id.rv_content);
        // The list is measured and laid out by hand so it binds its rows; without this,
        // findViewHolderForAdapterPosition finds no holder.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(serverRow).itemView.performClick();
        click(select.findViewById(R.id.tv_next));
        LoginActivity login = (LoginActivity) AppLauncher.start(waitStarted());
        // The login screen addresses the account service of the chosen server.
        assertEquals("https://app-service-" + StorageHelper.readAccountRegion(), BLApiUrls.Account.getUrlBase());
        return login;
    }

    private static FragmentActivity launchAndWait() throws InterruptedException {
        // initLater sets the account URL on its own thread; let it do so first (the URL table is
        // static and outlives the previous test's app).
        BLApiUrls.Account.setUrlBase(null);
        FragmentActivity main = (FragmentActivity) AppLauncher.launch();
        // Polls every 50 ms, at most 200 times, and returns the screen even if the URL is still
        // unset.
        for (int i = 0; i < 200 && BLApiUrls.Account.getUrlBase() == null; i++) {
            Thread.sleep(50);
        }
        return main;
    }

    private static View meTab(FragmentActivity main) {
        // The fourth child of the bottom menu opens the Me tab; idling lets its fragment show
        // before its view is looked up by tag.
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
        // The button must be enabled, so a form that left it disabled fails here instead of the
        // tap doing nothing.
        assertTrue(view.isEnabled());
        view.performClick();
        AppLauncher.idle();
    }

    private static void waitToast(String text) throws InterruptedException {
        // Polls at most 100 × 50 ms = 5 s, idling each time, and then asserts so that a missing
        // toast fails with both texts shown.
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            AppLauncher.idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the io thread's answer to reach the main thread and start the next screen. */
    private static Intent waitStarted() throws InterruptedException {
        // Tries at most 200 × 50 ms = 10 s; idling first lets an answer already posted to the main
        // thread start its screen.
        for (int i = 0; i < 200; i++) {
            AppLauncher.idle();
            Intent next = AppLauncher.nextScreen();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen started");
    }
}
