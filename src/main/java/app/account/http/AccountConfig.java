/*
 * Fixed build constants: debugging disabled, a release build type and a package name.
 */
package app.account.http;

public final class AccountConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "cn.com.broadlink.account";
}
