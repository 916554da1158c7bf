/*
 * Single-field holder for the nickname that BLAccount.modifyUserNickname passes to the
 * implementation.
 */
package app.account.params;

public class NicknameParam {
    private String nickname;

    public NicknameParam() {

    }

    public String getNickname() {
        return nickname;
    }

    public NicknameParam(String nickname) {
        this.nickname = nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
