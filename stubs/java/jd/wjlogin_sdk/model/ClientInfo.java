package jd.wjlogin_sdk.model;

/**
 * Part of the stand-in for the sign-in SDK (not the real one): what the app tells the service about
 * itself and the device. The stand-in only keeps it.
 */
public class ClientInfo {
    private short dwAppID;
    private String clientType;
    private String osVer;
    private String dwAppClientVer;
    private String screen;
    private String appName;
    private String area;
    private String uuid;
    private int dwGetSig;
    private String deviceBrand;
    private String deviceModel;
    private String deviceName;
    private String reserve;

    public void setDwAppID(short dwAppID) {
        this.dwAppID = dwAppID;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void setDwAppClientVer(String dwAppClientVer) {
        this.dwAppClientVer = dwAppClientVer;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setDwGetSig(int dwGetSig) {
        this.dwGetSig = dwGetSig;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    @Override
    public String toString() {
        return "ClientInfo{app=" + dwAppID + "/" + appName + " " + dwAppClientVer + ", " + clientType + " " + osVer
                + ", " + deviceBrand + " " + deviceModel + " " + deviceName + ", screen=" + screen + ", area=" + area
                + ", uuid=" + uuid + ", sig=" + dwGetSig + ", reserve=" + reserve + "}";
    }
}
