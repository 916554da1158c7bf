package cn.com.broadlink.account;

public final class R {

    private R() {
    }

    public static final class string {
        public final static int app_name = 2131820650;
        private string() {
        }
    }
}
