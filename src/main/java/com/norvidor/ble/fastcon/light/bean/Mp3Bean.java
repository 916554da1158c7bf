/*
 * Describes one music track, built either empty or from a cloud music list entry, with parseName
 * choosing the title to show.
 */
package com.norvidor.ble.fastcon.light.bean;

import com.norvidor.ble.fastcon.light.helper.CloudMusicHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.util.EDateUtils;

public class Mp3Bean {
    public long   id;
    public long   album;
    public long   duration;
    public String title;
    public String artist;
    public String url;
    public boolean isBuildIn;
    public String zhname;

    public Mp3Bean() {
    }

    /**
     * id and album stay 0, and url is expanded from the entry path by CloudMusicHelper.
     */
    public Mp3Bean(CloudMusicStyleResult.DataBean.MusicBean.MusiclistBean musicListBean) {
        url = CloudMusicHelper.getFullUrl(musicListBean.path);
        title = musicListBean.name;
        artist = musicListBean.author;
        duration = EDateUtils.time2Ms(musicListBean.duration);
        isBuildIn = false;
        zhname = musicListBean.zhname;
    }

    public String parseName() {
        // Returns zhname when the stored language contains "cn" and zhname is set, otherwise
        // title.
        if (StorageHelper.readLang().contains("cn") && zhname != null) {
            return zhname;
        }
        return title;
    }

}
