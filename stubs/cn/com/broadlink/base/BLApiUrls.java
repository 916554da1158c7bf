package cn.com.broadlink.base;

/**
 * Replacement for the base SDK's cloud URL table (not served): keeps the URL base of each API
 * group, as the app sets it, for the calls that build their URLs on it.
 */
public final class BLApiUrls {

    private BLApiUrls() {
    }

    public static final class Family {
        private static String sUrlBase;
        private static String sPrivateUrlBase;

        public static void setUrlBase(String urlBase) {
            sUrlBase = urlBase;
        }

        public static void setPrivateUrlBase(String urlBase) {
            sPrivateUrlBase = urlBase;
        }
    }

    public static final class Account {
        private static String sUrlBase;

        public static void setUrlBase(String urlBase) {
            sUrlBase = urlBase;
        }

        public static String getUrlBase() {
            return sUrlBase;
        }
    }

    public static final class APPFront {
        private static String sUrlBase;

        public static void setUrlBase(String urlBase) {
            sUrlBase = urlBase;
        }
    }

    public static final class APPManager {
        private static String sUrlBase;

        public static void setUrlBase(String urlBase) {
            sUrlBase = urlBase;
        }
    }

    public static final class IRCode {
        private static String sUrlBase;

        public static void setUrlBase(String urlBase) {
            sUrlBase = urlBase;
        }
    }
}
