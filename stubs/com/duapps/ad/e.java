// Stand-in for the native-ad SDK's ad object, written for this build: no network. A load answers
// on the main looper after c() returns: "no fill" unless a test gave the slot a fill with setFill.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.List;

public class e {
    private static final HashMap<Integer, Object[]> fills = new HashMap<>();

    private final int slotId;
    private c_2 listener;
    private Object[] fill;

    public e(Context context, int slotId, int count) {
        this.slotId = slotId;
    }

    /**
     * Gives later loads of the slot a fill: title, description, icon url, cover url, call to
     * action, ad type, rating and the network that filled it; a null title takes the fill away.
     */
    public static void setFill(int slotId, String title, String description, String iconUrl,
                               String coverUrl, String callToAction, int adType, float rating, String network) {
        if (title == null)
            fills.remove(slotId);
        else
            fills.put(slotId, new Object[]{title, description, iconUrl, coverUrl, callToAction, adType, rating, network});
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    public void c() {
        new Handler(Looper.getMainLooper()).post(() -> {
            fill = fills.get(slotId);
            if (listener == null)
                return;
            if (fill == null)
                listener.a(this);
            else
                listener.a(this, new a_2((String) fill[7]));
        });
    }

    public boolean a() {
        return fill != null;
    }

    public void b() {
        fill = null;
    }

    public void a(View view) {
        view.setOnClickListener(v -> {
            if (listener != null)
                listener.b(this);
        });
    }

    public void a(View view, List<View> clickableViews) {
        for (View clickable : clickableViews)
            a(clickable);
    }

    private Object field(int index) {
        return fill == null ? null : fill[index];
    }

    public String d() {
        return (String) field(0);
    }

    public String e() {
        return (String) field(1);
    }

    public String f() {
        return (String) field(2);
    }

    public String g() {
        return (String) field(3);
    }

    public String h() {
        return (String) field(4);
    }

    public int i() {
        return fill == null ? 0 : (Integer) fill[5];
    }

    public float j() {
        return fill == null ? 0 : (Float) fill[6];
    }
}
