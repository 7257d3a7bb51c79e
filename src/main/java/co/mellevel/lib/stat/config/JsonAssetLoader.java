package co.mellevel.lib.stat.config;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Reads JSON files from the app's assets.
 */
public class JsonAssetLoader {
    private static Context context;

    /**
     * Must run before loadJson. Otherwise context is null, and the exception that follows is
     * caught, so loadJson gives null.
     */
    public static void init(Context appContext) {
        context = appContext;
    }

    /**
     * The asset parsed as a JSONObject, or null when it is missing or not valid JSON.
     */
    public static JSONObject loadJson(String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            // Reads the whole asset and decodes it as UTF-8.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
