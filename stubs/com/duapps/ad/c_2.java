// Stand-in for the native-ad SDK's listener interface, written for this build.
package com.duapps.ad;

public interface c_2 {
    /** Loaded, with the network that filled it. */
    void a(e ad, a_2 data);

    /** Failed, or no fill. */
    void a(e ad);

    /** Clicked. */
    void b(e ad);
}
