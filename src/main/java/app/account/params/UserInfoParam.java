package app.account.params;

import java.util.List;

/**
 * Names of the user information fields to fetch.
 */
public class UserInfoParam {
    private List<String> params;

    public UserInfoParam(List<String> params) {
        this.params = params;
    }

    public List<String> getParams() {
        return params;
    }
}
