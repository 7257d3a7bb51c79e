// Stand-in for the MobVista SDK, written for this build: it only records and logs its init.
package com.mobvista.msdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
    private Map<String, String> config;

    public Map<String, String> getMVConfigurationMap(String appId, String apiKey) {
        HashMap<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("apiKey", apiKey);
        return map;
    }

    public void init(Map<String, String> config, Context context) {
        this.config = config;
        Log.i("MobVistaSDK", "init " + config);
    }
}
