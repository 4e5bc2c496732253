// Stand-in for the Baidu location SDK's request settings (com.baidu.location.LocationClientOption).
// The stand-in device reports one fix per start() whatever the settings, so they are not kept.
package com.baidu.location;

public class LocationClientOption {

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
