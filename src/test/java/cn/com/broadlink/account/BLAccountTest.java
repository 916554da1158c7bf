/*
 * Drives the account calls end to end under Robolectric. A login before registering fails, a
 * registration code is requested and then read back from the captured output, a wrong code is
 * refused, and the right code registers and leaves the user logged in. A nickname change then runs
 * on that session, and a fresh login keeps the user id but issues a new session.
 */
package cn.com.broadlink.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.broadlink.account.params.BLRegistParam;
import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.base.BLLoginResult;

import com.norvidor.ble.fastcon.light.ui.login.AccountJobTest;

import cloud.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The account calls against the cloud's stand-in, which reads the encrypted, signed bodies with
 * the account secrets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BLAccountTest {

    @Before
    public void setUp() {
        // Both properties are set before the server starts and the account is initialised, so they
        // are in place for both.
        System.setProperty("bl.account.token.secret", "token-secret");
        System.setProperty("bl.account.body.secret", "body-secret");
        // Capture starts before any code is sent, so the code printed later can be looked up by
        // its address.
        AccountJobTest.capturePrinted();
        CloudServer.start();
        BLApiUrls.Account.setUrlBase("https://app-service-account-eu.example.com");
        BLAccount.init("company-1", "license-1");
    }

    @Test
    public void registerWithTheCodeThenLoginKeepsTheSession() throws Exception {
        BLLoginResult failed = BLAccount.login("user@example.com", "secret1");
        // -1008 is the same status that is later expected for a wrong password, and no current
        // login exists yet.
        assertEquals(-1008, failed.getStatus());
        assertNull(BLAccount.isLoginSuccess());

        assertTrue(BLAccount.sendRegVCode("user@example.com").succeed());
        BLRegistParam param = new BLRegistParam();
        param.setPhoneOrEmail("user@example.com");
        param.setPassword("secret1");
        param.setCode("wrong");
        // -1002 for a code that does not match; the same param object is reused and only its code
        // changes.
        assertEquals(-1002, BLAccount.regist(param, null).getStatus());
        param.setCode(AccountJobTest.printedCode("user@example.com"));
        BLLoginResult registered = BLAccount.regist(param, null);
        assertTrue(registered.succeed());
        // assertSame shows that registering stores this very result object as the current login.
        assertSame(registered, BLAccount.isLoginSuccess());

        // Later calls carry the session; a wrong password is refused, the right one signs in again.
        assertTrue(BLAccount.modifyUserNickname("Bea").succeed());
        assertEquals(-1008, BLAccount.login("user@example.com", "bad").getStatus());
        BLLoginResult result = BLAccount.login("user@example.com", "secret1");
        assertTrue(result.succeed());
        assertEquals(registered.getUserid(), result.getUserid());
        // Each login gets a new session while the user id stays the same.
        assertNotEquals(registered.getLoginsession(), result.getLoginsession());
        assertSame(result, BLAccount.isLoginSuccess());
    }
}
