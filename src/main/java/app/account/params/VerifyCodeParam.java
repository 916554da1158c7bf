/*
 * Account and optional country code for requesting a verification code. BLAccount builds it for
 * registration, fast-login, fast-login-password, retrieval and modify codes.
 */
package app.account.params;

public class VerifyCodeParam {

    private String account;

    private String countryCode;

    public VerifyCodeParam() {

    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Account-only form. countryCode stays null through the two-argument constructor.
     */
    public VerifyCodeParam(String account) {
        this(account, null);
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public VerifyCodeParam(String account, String countryCode) {
        this.account = account;
        this.countryCode = countryCode;
    }
}
