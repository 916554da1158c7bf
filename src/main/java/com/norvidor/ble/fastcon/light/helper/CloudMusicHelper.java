/*
 * Keeps the app's current play list in one static list, filled either from local MP3 files found
 * by MusicHelper or from a music style returned by the cloud resource service.
 * queryMusicStyleAsync fetches the styles, and setCurrentMp3List installs one of them and
 * announces the change on the EventBus. getFullUrl builds the download address for a cloud file
 * path. Both URLs use the account region, not the gateway region.
 */
package com.norvidor.ble.fastcon.light.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.norvidor.ble.fastcon.light.bean.CloudMusicStyleResult;
import com.norvidor.ble.fastcon.light.bean.CommonHttpHeader;
import com.norvidor.ble.fastcon.light.bean.Mp3Bean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventMusicPlayListChange;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class CloudMusicHelper {

    private static final    String URL_QUERY        = "/openresource/v1/query?tok=YOUR_RESOURCE_TOKEN";
    private static final    String URL_DOWNLOAD     = "/openresource/v1/staticfile/download?tok=YOUR_RESOURCE_TOKEN&filepath=";

    //当前播放列表
    private static List<Mp3Bean> sCurrentMp3List = new ArrayList<>();

    /**
     * Falls back to the local MP3 scan whenever the list is null or empty, so an empty scan result
     * leads to a rescan on every call.
     */
    public static List<Mp3Bean> getCurrentMp3List(){
        if(sCurrentMp3List == null || sCurrentMp3List.isEmpty()){
            sCurrentMp3List = MusicHelper.getMp3InfoList(EAppUtils.getApp());
        }
        return sCurrentMp3List;
    }

    /**
     * Clears and refills the same list object in place, so a reference handed out earlier by
     * getCurrentMp3List sees the new contents. A style with no pic gets the local MP3 files;
     * otherwise each musiclist entry is wrapped as an Mp3Bean. A null style returns null and
     * leaves the list untouched.
     */
    public static  List<Mp3Bean> setCurrentMp3List(CloudMusicStyleResult.DataBean.MusicBean musicBean){
        if(musicBean == null){
            return null;
        }
        if(sCurrentMp3List == null){
            sCurrentMp3List = new ArrayList<>();
        }else{
            sCurrentMp3List.clear();
        }

        if(musicBean.pic == null){
            sCurrentMp3List.addAll(MusicHelper.getMp3InfoList(EAppUtils.getApp()));
        }else {
            for (CloudMusicStyleResult.DataBean.MusicBean.MusiclistBean mp3Bean : musicBean.musiclist) {
                sCurrentMp3List.add(new Mp3Bean(mp3Bean));
            }
        }

        // Posted only after the list is refilled, so subscribers read the new contents.
        EventBus.getDefault().post(new EventMusicPlayListChange());
        return sCurrentMp3List;
    }

    public static String getFullUrl(String filePath){
        // The file path is appended directly after filepath=, so the caller must pass it exactly
        // as it should appear in the query.
        return String.format(Locale.ENGLISH, "https://app-service-%s%s%s", StorageHelper.readAccountRegion(), URL_DOWNLOAD, filePath);
    }

    /**
     * Posts {"mtag":"music"} and reports through the callback. A successful call gives the parsed
     * result, or null when the body is not valid JSON. A network failure gives status -1 with the
     * exception message, and a queuing error gives status -2. A response without a body never
     * reaches the callback. The dialog, when given, is shown before the request and dismissed on
     * every path.
     */
    public static void queryMusicStyleAsync(final BLProgressDialog progressDialog, final SimpleCallback<CloudMusicStyleResult> callback){
        final String url = String.format("https://app-service-%s%s", StorageHelper.readAccountRegion(), URL_QUERY);
        try {
            JSONObject param = new JSONObject();
            param.put("mtag", "music");

            if(progressDialog != null) {
                progressDialog.show();
            }
            EOkHttpUtils.getInstance().postJsonAsync(url, new CommonHttpHeader(), param.toJSONString(), new EOkHttpUtils.HttpCallback() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if(callback != null && response.body() != null) {
                        String jsonStr = response.body().string();
                        CloudMusicStyleResult resultBean = null;
                        try {
                            resultBean = JSON.parseObject(jsonStr, CloudMusicStyleResult.class);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        callback.onCallback(resultBean);
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if(callback != null) {
                        CloudMusicStyleResult resultBean = new CloudMusicStyleResult(-1, e.getMessage());
                        callback.onCallback(resultBean);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            if(callback != null) {
                CloudMusicStyleResult resultBean = new CloudMusicStyleResult(-2, e.getMessage());
                callback.onCallback(resultBean);
            }
        }
    }
}
