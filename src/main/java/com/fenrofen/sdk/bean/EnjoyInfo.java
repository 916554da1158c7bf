/*
 * Groups two EnjoyBean records, under cloudEnjoy and aiEnjoy, with a cacheTime, all in mutable
 * Serializable objects whose getters and setters store and return values unchanged. Both nested
 * references start null, so callers must check them before reading their fields.
 */
package com.fenrofen.sdk.bean;

import java.io.Serializable;

public class EnjoyInfo implements Serializable {

    private long cacheTime;
    private EnjoyBean cloudEnjoy;
    private EnjoyBean aiEnjoy;

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public EnjoyBean getCloudEnjoy() {
        return cloudEnjoy;
    }

    public void setCloudEnjoy(EnjoyBean cloudEnjoy) {
        this.cloudEnjoy = cloudEnjoy;
    }

    public EnjoyBean getAiEnjoy() {
        return aiEnjoy;
    }

    public void setAiEnjoy(EnjoyBean aiEnjoy) {
        this.aiEnjoy = aiEnjoy;
    }

    /**
     * Being static, it needs no outer EnjoyInfo instance to be created and holds no reference to
     * one; startTime, endTime and bindNum start at 0 and jump starts false.
     */
    public static class EnjoyBean implements Serializable {
        private long startTime;
        private long endTime;
        private int bindNum;
        private boolean jump;
        private String orderNum;

        public boolean isJump() {
            return jump;
        }

        public void setJump(boolean jump) {
            this.jump = jump;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public int getBindNum() {
            return bindNum;
        }

        public void setBindNum(int bindNum) {
            this.bindNum = bindNum;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public void setOrderNum(String orderNum) {
            this.orderNum = orderNum;
        }
    }
}
