// Stand-in for the CloudTech SDK, written for this build: it only records and logs its init.
package com.cloudtech.ads.core;

import android.content.Context;
import android.util.Log;

public class CTService {
    private static String slotId;

    public static void init(Context context, String slotId) {
        CTService.slotId = slotId;
        Log.i("CTService", "init " + slotId);
    }
}
