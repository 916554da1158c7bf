/*
 * Carries the registration fields that AccountImpl.regist serialises with fastjson. The JSON keys
 * come from the getter names, so the server sees phoneOrEmail and countrycode spelled as here.
 * Every field starts null, and null fields are left out by fastjson's default serialisation.
 */
package cn.com.broadlink.account.params;

/**
 * Registration request: account (phone or email), nickname, password, verification code and
 * country code.
 */
public class BLRegistParam {

    private String phoneOrEmail;
    private String nickname;
    private String password;
    private String code;
    private String countrycode;

    public String getPhoneOrEmail() {
        return phoneOrEmail;
    }

    public void setPhoneOrEmail(String phoneOrEmail) {
        this.phoneOrEmail = phoneOrEmail;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }
}
