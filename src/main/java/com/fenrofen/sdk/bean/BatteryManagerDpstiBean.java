/*
 * Maps, through Gson, a JSON object with an integer "t" and a "data" object keyed by the seven
 * weekday names, each holding four integer counters pt, wt, ac and mc. Gson fills each field by
 * the name in its @SerializedName, so renaming a Java field is harmless but changing the
 * annotation changes the JSON key. The seven day classes share one shape yet are distinct types,
 * so code reading all days must call each getter in turn and any change to the counters must be
 * made seven times.
 */
package com.fenrofen.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * No constructor is declared, so Gson uses the implicit one and top-level fields start at their
 * defaults: data null, t 0.
 */
public class BatteryManagerDpstiBean {

    /**
     * data : {"sun":{"pt":0,"wt":0,"ac":0,"mc":0},"mon":{"pt":0,"wt":0,"ac":0,"mc":0},"tue":{"pt":0,"wt":0,"ac":0,"mc":0},"wed":{"pt":0,"wt":0,"ac":0,"mc":0},"thu":{"pt":0,"wt":0,"ac":0,"mc":0},"fri":{"pt":0,"wt":0,"ac":0,"mc":0},"sat":{"pt":0,"wt":0,"ac":0,"mc":0}}
     */

    @SerializedName("data")
    private DataDTO data;
    /**
     * A missing "t" key leaves 0, as does a JSON value of 0, so the two cannot be told apart after
     * parsing.
     */
    @SerializedName("t")
    private int t;

    /**
     * Null when the JSON had no "data" key or it was null; callers must check before reading a
     * day.
     */
    public DataDTO getData() {
        return data;
    }

    /**
     * Replaces the whole weekday set; passing null makes getData return null.
     */
    public void setData(DataDTO data) {
        this.data = data;
    }

    public int getT() {
        return t;
    }

    /**
     * Stored as given; Gson writes it back under "t" when serializing.
     */
    public void setT(int t) {
        this.t = t;
    }

    /**
     * Holds one object per weekday; field order here does not matter to Gson, which matches by
     * key.
     */
    public static class DataDTO {
        /**
         * sun : {"pt":0,"wt":0,"ac":0,"mc":0}
         * mon : {"pt":0,"wt":0,"ac":0,"mc":0}
         * tue : {"pt":0,"wt":0,"ac":0,"mc":0}
         * wed : {"pt":0,"wt":0,"ac":0,"mc":0}
         * thu : {"pt":0,"wt":0,"ac":0,"mc":0}
         * fri : {"pt":0,"wt":0,"ac":0,"mc":0}
         * sat : {"pt":0,"wt":0,"ac":0,"mc":0}
         */

        @SerializedName("sun")
        private SunDTO sun;
        /**
         * Each day field stays null when its key is absent, so a payload with only "sun" yields
         * null from getMon through getSat.
         */
        @SerializedName("mon")
        private MonDTO mon;
        @SerializedName("tue")
        private TueDTO tue;
        @SerializedName("wed")
        private WedDTO wed;
        @SerializedName("thu")
        private ThuDTO thu;
        @SerializedName("fri")
        private FriDTO fri;
        @SerializedName("sat")
        private SatDTO sat;

        /**
         * Returns the object Gson built, or null if "sun" was absent; the same holds for the other
         * day getters.
         */
        public SunDTO getSun() {
            return sun;
        }

        /**
         * Passing null drops the "sun" key from Gson output under default settings, which skip
         * null fields.
         */
        public void setSun(SunDTO sun) {
            this.sun = sun;
        }

        public MonDTO getMon() {
            return mon;
        }

        public void setMon(MonDTO mon) {
            this.mon = mon;
        }

        public TueDTO getTue() {
            return tue;
        }

        public void setTue(TueDTO tue) {
            this.tue = tue;
        }

        public WedDTO getWed() {
            return wed;
        }

        public void setWed(WedDTO wed) {
            this.wed = wed;
        }

        public ThuDTO getThu() {
            return thu;
        }

        public void setThu(ThuDTO thu) {
            this.thu = thu;
        }

        public FriDTO getFri() {
            return fri;
        }

        public void setFri(FriDTO fri) {
            this.fri = fri;
        }

        public SatDTO getSat() {
            return sat;
        }

        public void setSat(SatDTO sat) {
            this.sat = sat;
        }

        /**
         * Gson builds this through its implicit no-arg constructor, so the =0 initializers run and
         * any counter missing from the JSON reads as 0.
         */
        public static class SunDTO {
            /**
             * pt : 0
             * wt : 0
             * ac : 0
             * mc : 0
             */

            @SerializedName("pt")
            private int pt=0;
            /**
             * A non-integer such as 1.5 or a value beyond int range makes Gson's parse fail rather
             * than truncate.
             */
            @SerializedName("wt")
            private int wt=0;
            @SerializedName("ac")
            private int ac=0;
            @SerializedName("mc")
            private int mc=0;

            public int getPt() {
                return pt;
            }

            public void setPt(int pt) {
                this.pt = pt;
            }

            public int getWt() {
                return wt;
            }

            public void setWt(int wt) {
                this.wt = wt;
            }

            public int getAc() {
                return ac;
            }

            public void setAc(int ac) {
                this.ac = ac;
            }

            public int getMc() {
                return mc;
            }

            public void setMc(int mc) {
                this.mc = mc;
            }
        }

        /**
         * Same four counters as SunDTO, kept as a separate type for the Monday key.
         */
        public static class MonDTO {
            /**
             * pt : 0
             * wt : 0
             * ac : 0
             * mc : 0
             */

            @SerializedName("pt")
            private int pt=0;
            @SerializedName("wt")
            private int wt=0;
            @SerializedName("ac")
            private int ac=0;
            @SerializedName("mc")
            private int mc=0;

            public int getPt() {
                return pt;
            }

            public void setPt(int pt) {
                this.pt = pt;
            }

            public int getWt() {
                return wt;
            }

            public void setWt(int wt) {
                this.wt = wt;
            }

            public int getAc() {
                return ac;
            }

            public void setAc(int ac) {
                this.ac = ac;
            }

            public int getMc() {
                return mc;
            }

            public void setMc(int mc) {
                this.mc = mc;
            }
        }

        /**
         * Tuesday counterpart of SunDTO; a value of 0 here also stands for a missing key.
         */
        public static class TueDTO {
            /**
             * pt : 0
             * wt : 0
             * ac : 0
             * mc : 0
             */

            @SerializedName("pt")
            private int pt=0;
            @SerializedName("wt")
            private int wt=0;
            @SerializedName("ac")
            private int ac=0;
            @SerializedName("mc")
            private int mc=0;

            public int getPt() {
                return pt;
            }

            public void setPt(int pt) {
                this.pt = pt;
            }

            public int getWt() {
                return wt;
            }

            public void setWt(int wt) {
                this.wt = wt;
            }

            public int getAc() {
                return ac;
            }

            public void setAc(int ac) {
                this.ac = ac;
            }

            public int getMc() {
                return mc;
            }

            public void setMc(int mc) {
                this.mc = mc;
            }
        }

        /**
         * Wednesday counterpart; when serializing, Gson writes all four counters, zeros included,
         * since int fields are never null.
         */
        public static class WedDTO {
            /**
             * pt : 0
             * wt : 0
             * ac : 0
             * mc : 0
             */

            @SerializedName("pt")
            private int pt=0;
            @SerializedName("wt")
            private int wt=0;
            @SerializedName("ac")
            private int ac=0;
            @SerializedName("mc")
            private int mc=0;

            public int getPt() {
                return pt;
            }

            public void setPt(int pt) {
                this.pt = pt;
            }

            public int getWt() {
                return wt;
            }

            public void setWt(int wt) {
                this.wt = wt;
            }

            public int getAc() {
                return ac;
            }

            public void setAc(int ac) {
                this.ac = ac;
            }

            public int getMc() {
                return mc;
            }

            public void setMc(int mc) {
                this.mc = mc;
            }
        }

        /**
         * Thursday counterpart; setters accept any int, with no range check.
         */
        public static class ThuDTO {
            /**
             * pt : 0
             * wt : 0
             * ac : 0
             * mc : 0
             */

            @SerializedName("pt")
            private int pt=0;
            @SerializedName("wt")
            private int wt=0;
            @SerializedName("ac")
            private int ac=0;
            @SerializedName("mc")
            private int mc=0;

            public int getPt() {
                return pt;
            }

            public void setPt(int pt) {
                this.pt = pt;
            }

            public int getWt() {
                return wt;
            }

            public void setWt(int wt) {
                this.wt = wt;
            }

            public int getAc() {
                return ac;
            }

            public void setAc(int ac) {
                this.ac = ac;
            }

            public int getMc() {
                return mc;
            }

            public void setMc(int mc) {
                this.mc = mc;
            }
        }

        /**
         * Friday counterpart of the other day classes.
         */
        public static class FriDTO {
            /**
             * pt : 0
             * wt : 0
             * ac : 0
             * mc : 0
             */

            @SerializedName("pt")
            private int pt=0;
            @SerializedName("wt")
            private int wt=0;
            @SerializedName("ac")
            private int ac=0;
            @SerializedName("mc")
            private int mc=0;

            public int getPt() {
                return pt;
            }

            public void setPt(int pt) {
                this.pt = pt;
            }

            public int getWt() {
                return wt;
            }

            public void setWt(int wt) {
                this.wt = wt;
            }

            public int getAc() {
                return ac;
            }

            public void setAc(int ac) {
                this.ac = ac;
            }

            public int getMc() {
                return mc;
            }

            public void setMc(int mc) {
                this.mc = mc;
            }
        }

        /**
         * Saturday counterpart, last of the seven; a new counter must be added here and in the six
         * other day classes.
         */
        public static class SatDTO {
            /**
             * pt : 0
             * wt : 0
             * ac : 0
             * mc : 0
             */

            @SerializedName("pt")
            private int pt=0;
            @SerializedName("wt")
            private int wt=0;
            @SerializedName("ac")
            private int ac=0;
            @SerializedName("mc")
            private int mc=0;

            public int getPt() {
                return pt;
            }

            public void setPt(int pt) {
                this.pt = pt;
            }

            public int getWt() {
                return wt;
            }

            public void setWt(int wt) {
                this.wt = wt;
            }

            public int getAc() {
                return ac;
            }

            public void setAc(int ac) {
                this.ac = ac;
            }

            public int getMc() {
                return mc;
            }

            /**
             * Sets the value Gson writes under "mc" on serialization.
             */
            public void setMc(int mc) {
                this.mc = mc;
            }
        }
    }
}
