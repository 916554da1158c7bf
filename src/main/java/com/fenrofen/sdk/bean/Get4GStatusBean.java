/*
 * Wraps a list of per-device status entries, where each StatusListDTO keeps its payStatus,
 * deviceID and simCardStatus as strings set and read through plain accessors. Neither class is
 * Serializable, and statusList stays null until set.
 */
package com.fenrofen.sdk.bean;

import java.util.List;

public class Get4GStatusBean {
    private List<StatusListDTO> statusList;

    public List<StatusListDTO> getStatusList() {
        return statusList;
    }

    public void setStatusList(List<StatusListDTO> statusList) {
        this.statusList = statusList;
    }

    public static class StatusListDTO {

        private String payStatus;
        /**
         * deviceID is a String here, whereas DeviceAlarmMessage holds it as a long, so matching
         * the two needs a conversion.
         */
        private String deviceID;
        private String simCardStatus;

        public String getDeviceID() {
            return deviceID;
        }

        public void setDeviceID(String deviceID) {
            this.deviceID = deviceID;
        }

        public String getPayStatus() {
            return payStatus;
        }

        public void setPayStatus(String payStatus) {
            this.payStatus = payStatus;
        }

        public String getSimCardStatus() {
            return simCardStatus;
        }

        public void setSimCardStatus(String simCardStatus) {
            this.simCardStatus = simCardStatus;
        }
    }
}
