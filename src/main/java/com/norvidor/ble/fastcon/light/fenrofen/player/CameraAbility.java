package com.norvidor.ble.fastcon.light.fenrofen.player;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the open camera can do, read from its capability text: the video levels it streams, its
 * PTZ type (0 none) and its talk type.
 */
public class CameraAbility {
    private static final CameraAbility INSTANCE = new CameraAbility();

    private final List<Integer> mLevelTypeList = new ArrayList<>();
    private int mPtzType;
    private int mTalkType;

    public static CameraAbility getInstance() {
        return INSTANCE;
    }

    /**
     * Reads {"vst":[levels],"ptz":n,"vtk":n}; missing or unreadable parts give no levels, no PTZ
     * and talk type 0.
     */
    public synchronized void update(String capability) {
        mLevelTypeList.clear();
        mPtzType = 0;
        mTalkType = 0;
        JSONObject json;
        try {
            json = JSON.parseObject(capability);
        } catch (RuntimeException e) {
            json = null;
        }
        if (json == null) {
            return;
        }
        JSONArray levels = json.getJSONArray("vst");
        if (levels != null) {
            mLevelTypeList.addAll(levels.toJavaList(Integer.class));
        }
        mPtzType = json.getIntValue("ptz");
        mTalkType = json.getIntValue("vtk");
    }

    public synchronized List<Integer> getLevelTypeList() {
        return new ArrayList<>(mLevelTypeList);
    }

    public int getPtzType() {
        return mPtzType;
    }

    public int getTalkType() {
        return mTalkType;
    }
}
