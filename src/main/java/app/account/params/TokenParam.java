/*
 * Single-field token holder. BLAccount.modifyUserIcon passes null in its place rather than an
 * instance.
 */
package app.account.params;

public class TokenParam {
    private String token;

    public TokenParam() {

    }

    public String getToken() {
        return token;
    }

    public TokenParam(String token) {
        this.token = token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
