/*
 * Mutable account and password pair. BLAccount.login builds it from its two arguments and hands it
 * to the implementation unchecked.
 */
package app.account.params;

public class LoginParam {

    private String account;
    private String password;

    public LoginParam() {

    }

    public String getPassword() {
        return password;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Stores both values as given, nulls included.
     */
    public LoginParam(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
