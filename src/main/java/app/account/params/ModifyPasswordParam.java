/*
 * Holds the old and new password for a password change. BLAccount.modifyPassword fills it through
 * the two-argument constructor.
 */
package app.account.params;

public class ModifyPasswordParam {
    private String oldPassword;
    private String newPassword;

    public ModifyPasswordParam() {
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    /**
     * Argument order is old, then new. Both are strings, so swapping them at a call site still
     * compiles.
     */
    public ModifyPasswordParam(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }
}
