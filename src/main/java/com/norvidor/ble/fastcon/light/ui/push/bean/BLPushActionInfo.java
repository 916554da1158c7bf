/*
 * Builds the notification payload that LinkagesBean.ActionsBean turns into a JSON string for a
 * "notify" action. ContentBean picks one channel key, gcm or alicloud, from BLPushHelper's current
 * push type and leaves the other null. touser always targets the "subuser" role. The tag code for
 * each entry is read from BLPushHelper when the entry is built.
 */
package com.norvidor.ble.fastcon.light.ui.push.bean;

import com.norvidor.ble.fastcon.light.ui.push.BLPushHelper;

public class BLPushActionInfo {
    /**
     * content : {"alicloud":{"tagcode":"****","content":"您的cat_eye开锁成功，请注意！"}}
     * touser : {"touserrole":"subuser"}
     */

    public ContentBean content;
    public TouserBean touser;

    public BLPushActionInfo() {
    }

    /**
     * Both parts are built here, so the channel and tag code reflect BLPushHelper's state at
     * construction time, not at send time.
     */
    public BLPushActionInfo(String content, String title) {
        this.content = new ContentBean(content, title);
        this.touser = new TouserBean();
    }


    public static class TouserBean {
        /**
         * touserrole : subuser
         */

        public String touserrole = "subuser";
    }

    public static class ContentBean {
        /**
         * alicloud : {"tagcode":"****","content":"您的cat_eye开锁成功，请注意！"}
         */

        public InnerBean alicloud;
        public InnerBean gcm;

        public ContentBean(String content, String title) {
            // A switch on a String throws NullPointerException if getPushType returns null.
            switch (BLPushHelper.getInstance().getPushType()){
                case "gcm":
                    this.gcm = new InnerBean(content, title);
                    break;
                // Any type other than "gcm", including an unknown one, falls back to alicloud.
                default:
                    this.alicloud = new InnerBean(content, title);
                    break;
            }
        }

        public static class InnerBean {
            /**
             * tagcode : ****
             * content : 您的cat_eye开锁成功，请注意！
             */

            public String action = "";
            public String content;
            public String title;
            public Boolean enable = true;
            public String tagcode = "";

            public InnerBean() {
            }
            
            /**
             * Only content and title come from the caller. tagcode is looked up here, while action
             * stays "" and enable stays true.
             */
            public InnerBean(String content, String title) {
                this.content = content;
                this.title = title;
                this.tagcode = BLPushHelper.getInstance().getPushTagCode();
            }
        }
    }
    
}
