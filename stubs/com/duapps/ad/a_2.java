// Stand-in for the native-ad SDK's fill data, written for this build.
package com.duapps.ad;

public class a_2 {
    private final String network;

    a_2(String network) {
        this.network = network;
    }

    /** The network that filled the ad. */
    public String a() {
        return network;
    }
}
