/*
 * Carries the account, verification code and new password for password recovery.
 * BLAccount.retrievePassword fills it from its three arguments.
 */
package app.account.params;

public class RetrievePasswordParam {

    private String account;
    private String verifyCode;
    private String newPassword;

    public RetrievePasswordParam() {

    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getAccount() {
        return account;
    }

    /**
     * All three arguments are strings, so order matters: account, then verification code, then new
     * password, as in the call from BLAccount.retrievePassword.
     */
    public RetrievePasswordParam(String account, String verifyCode, String newPassword) {
        this.account = account;
        this.verifyCode = verifyCode;
        this.newPassword = newPassword;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
