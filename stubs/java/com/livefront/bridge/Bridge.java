// Stands in for livefront's Bridge (com.github.livefront:bridge, JitPack only, not served): keeps a copy of a
// screen's saved state in memory, under a key it leaves in the Bundle, and puts it back into the Bundle the screen
// is restored with; clear forgets the state of a screen that is finishing.
package com.livefront.bridge;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class Bridge {
    private static final String KEY_UUID = "com.livefront.bridge.uuid";
    private static final Map<String, Bundle> states = new HashMap<>();
    private static final Map<Object, String> keys = new WeakHashMap<>();

    public static void saveInstanceState(Object target, Bundle state) {
        String key = keys.get(target);
        if (key == null) {
            key = UUID.randomUUID().toString();
            keys.put(target, key);
        }
        states.put(key, new Bundle(state));
        state.putString(KEY_UUID, key);
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        if (state == null || state.getString(KEY_UUID) == null) {
            return;
        }
        String key = state.getString(KEY_UUID);
        keys.put(target, key);
        Bundle saved = states.get(key);
        if (saved != null) {
            state.putAll(saved);
        }
    }

    public static void clear(Object target) {
        if (target instanceof Activity && !((Activity) target).isFinishing()) {
            return;
        }
        String key = keys.remove(target);
        if (key != null) {
            states.remove(key);
        }
    }
}
