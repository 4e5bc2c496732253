// Stand-in for the Baidu map overlay utility's manager (com.baidu.mapapi.overlayutil
// .OverlayManager). The app only declares a field of this type and never creates one, so the
// stand-in is the bare type.
package com.baidu.mapapi.overlayutil;

public abstract class OverlayManager {
}
