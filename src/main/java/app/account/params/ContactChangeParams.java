/*
 * Mutable holder for a contact-change request: account, country code, verification code, password
 * and new contact value. BLAccount builds it for phone and email changes and for setting a
 * fast-login password.
 */
package app.account.params;

public class ContactChangeParams {

    private String account;
    private String countryCode;
    private String verifyCode;
    private String password;
    private String newContact;

    public ContactChangeParams() {

    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getNewContact() {
        return newContact;
    }

    /**
     * Four-argument form for callers without a country code. It delegates with countryCode set to
     * null, so the fourth argument becomes newContact.
     */
    public ContactChangeParams(String account, String verifyCode, String password, String newContact) {
        this(account, null, verifyCode, password, newContact);
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewContact(String newContact) {
        this.newContact = newContact;
    }

    /**
     * Assigns every field as given. No argument is checked, so any field may be null.
     */
    public ContactChangeParams(String account, String countryCode, String verifyCode, String password, String newContact) {
        this.account = account;
        this.countryCode = countryCode;
        this.verifyCode = verifyCode;
        this.password = password;
        this.newContact = newContact;
    }
}
