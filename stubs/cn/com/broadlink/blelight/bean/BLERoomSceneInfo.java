package cn.com.broadlink.blelight.bean;

/** Stand-in for the BLE mesh SDK: a room scene handed to BLSBleLight.addRoomScene. */
public class BLERoomSceneInfo {
    public int sceneId;
    public int groupId;
    public String name;
    public String command;
}
