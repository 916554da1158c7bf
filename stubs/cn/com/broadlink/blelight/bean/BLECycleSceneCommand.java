package cn.com.broadlink.blelight.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the BLE mesh SDK: one step of a cycle scene (type 0 device, 1 group, 2 scene; interval in ms). */
public class BLECycleSceneCommand implements Parcelable {
    public int type;
    public int exeId;
    public short interval;
    public String command;

    public BLECycleSceneCommand() {
    }

    protected BLECycleSceneCommand(Parcel in) {
        type = in.readInt();
        exeId = in.readInt();
        interval = (short) in.readInt();
        command = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(exeId);
        dest.writeInt(interval);
        dest.writeString(command);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BLECycleSceneCommand> CREATOR = new Creator<BLECycleSceneCommand>() {
        @Override
        public BLECycleSceneCommand createFromParcel(Parcel in) {
            return new BLECycleSceneCommand(in);
        }

        @Override
        public BLECycleSceneCommand[] newArray(int size) {
            return new BLECycleSceneCommand[size];
        }
    };
}
