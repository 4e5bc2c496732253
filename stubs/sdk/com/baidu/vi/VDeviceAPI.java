// Stand-in for the Baidu Map SDK's device bridge (com.baidu.vi.VDeviceAPI). The stand-in map
// registers no network-change callback, so there is nothing to unset.
package com.baidu.vi;

public class VDeviceAPI {

    public static void unsetNetworkChangedCallback() {
    }
}
