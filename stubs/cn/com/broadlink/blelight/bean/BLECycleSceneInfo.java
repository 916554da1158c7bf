package cn.com.broadlink.blelight.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the BLE mesh SDK: a gateway cycle scene (cnt rounds, 0 for endless). */
public class BLECycleSceneInfo implements Parcelable {
    public int idx;
    public int cnt;
    public String name;
    public boolean forward;
    public List<BLECycleSceneCommand> commands = new ArrayList<>();

    public BLECycleSceneInfo() {
    }

    public BLECycleSceneInfo(int idx, int cnt, String name) {
        this.idx = idx;
        this.cnt = cnt;
        this.name = name;
    }

    protected BLECycleSceneInfo(Parcel in) {
        idx = in.readInt();
        cnt = in.readInt();
        name = in.readString();
        forward = in.readInt() != 0;
        commands = in.createTypedArrayList(BLECycleSceneCommand.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idx);
        dest.writeInt(cnt);
        dest.writeString(name);
        dest.writeInt(forward ? 1 : 0);
        dest.writeTypedList(commands);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BLECycleSceneInfo> CREATOR = new Creator<BLECycleSceneInfo>() {
        @Override
        public BLECycleSceneInfo createFromParcel(Parcel in) {
            return new BLECycleSceneInfo(in);
        }

        @Override
        public BLECycleSceneInfo[] newArray(int size) {
            return new BLECycleSceneInfo[size];
        }
    };
}
