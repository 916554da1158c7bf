/*
 * Holds a parsed cloud music reply: the status and message from BaseResult, plus a data tree of
 * styles, each with its picture and its tracks.
 */
package com.norvidor.ble.fastcon.light.bean;

import java.util.List;

/**
 * Cloud music styles reply: each style has a picture and its track list.
 */
public class CloudMusicStyleResult extends BaseResult {
    public DataBean data;

    public CloudMusicStyleResult() {
    }

    /**
     * Builds a result from the given status and message only, and leaves data null.
     */
    public CloudMusicStyleResult(int status, String msg) {
        super(status, msg);
    }

    public static class DataBean {
        public List<MusicBean> music;

        public static class MusicBean {
            public String name;
            public String zhname;
            public String pic;
            public List<MusiclistBean> musiclist;

            public static class MusiclistBean {
                public String name;
                public String zhname;
                public String author;
                public String path;
                public String duration;
            }
        }
    }
}
