/*
 * Maps a cloud-service JSON object through Gson into a tp string, two on/off flags and a nested
 * after-sale contact block. Each @SerializedName repeats its field name, so the JSON keys equal
 * the field names and stay fixed even if a field is renamed.
 */
package com.fenrofen.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class CloudInfoBean {

    @SerializedName("tp")
    private String tp;
    /**
     * Both flags are initialized to false, and Gson builds the object through the implicit no-arg
     * constructor, so a missing key leaves the flag false.
     */
    @SerializedName("aiOpen")
    private boolean aiOpen = false;
    @SerializedName("cloudOpen")
    private boolean cloudOpen = false;
    /**
     * Null when the JSON carries no afterSaleInfo object.
     */
    @SerializedName("afterSaleInfo")
    private AfterSaleInfoDTO afterSaleInfo;

    public String getTp() {
        return tp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public boolean getAiOpen() {
        return aiOpen;
    }

    public void setAiOpen(boolean aiOpen) {
        this.aiOpen = aiOpen;
    }

    public boolean getCloudOpen() {
        return cloudOpen;
    }

    public void setCloudOpen(boolean cloudOpen) {
        this.cloudOpen = cloudOpen;
    }

    public AfterSaleInfoDTO getAfterSaleInfo() {
        return afterSaleInfo;
    }

    public void setAfterSaleInfo(AfterSaleInfoDTO afterSaleInfo) {
        this.afterSaleInfo = afterSaleInfo;
    }

    /**
     * Static nested, so Gson can create it without an enclosing CloudInfoBean; each contact string
     * stays null when its key is absent.
     */
    public static class AfterSaleInfoDTO {

        @SerializedName("facebook")
        private String facebook;
        @SerializedName("email")
        private String email;
        @SerializedName("phone")
        private String phone;
        @SerializedName("tooltip")
        private String tooltip;

        public String getFacebook() {
            return facebook;
        }

        public void setFacebook(String facebook) {
            this.facebook = facebook;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getTooltip() {
            return tooltip;
        }

        public void setTooltip(String tooltip) {
            this.tooltip = tooltip;
        }
    }
}
