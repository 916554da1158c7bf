/*
 * Scene action as a Parcelable: IftttBaseAction's parcel data followed by sceneId.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.bean;

import android.os.Parcel;

/**
 * Automation action: running a scene.
 */
public class IftttActionSceneBean extends IftttBaseAction {
    public int sceneId;

    public IftttActionSceneBean() {
        super();
    }

    /**
     * Reads the base part and then sceneId, matching writeToParcel. Reordering either side
     * misreads the data.
     */
    protected IftttActionSceneBean(Parcel in) {
        super(in);
        sceneId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(sceneId);
    }

    public static final Creator<IftttActionSceneBean> CREATOR = new Creator<IftttActionSceneBean>() {
        @Override
        public IftttActionSceneBean createFromParcel(Parcel in) {
            return new IftttActionSceneBean(in);
        }

        @Override
        public IftttActionSceneBean[] newArray(int size) {
            return new IftttActionSceneBean[size];
        }
    };
}
