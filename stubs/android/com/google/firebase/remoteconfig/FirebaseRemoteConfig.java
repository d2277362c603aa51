// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry
// serves here. Only the members the app calls. Its server side serves the app's bundled defaults:
// setDefaultsAsync reads the defaults XML (<defaultsMap><entry><key/><value/></entry>...), a fetch
// receives those same values, activate makes them the active config, and the getters read the
// active value, then the default, then the type's zero value. No update is ever published, so
// config update listeners are never called.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE_REGEX = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    @Nullable private Map<String, String> fetched;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /** One instance per FirebaseApp, like the real library. */
    @NonNull
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    @NonNull
    public Task<Void> setDefaultsAsync(int resourceId) {
        Context context = app.getApplicationContext();
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        parsed.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
        // The defaults are in place and the task already complete when this returns, whereas the
        // real call applies them in the background.
        return Tasks.forResult(null);
    }

    /** Fetches (the server serves the bundled defaults) and activates; true when the active config changed. */
    @NonNull
    public Task<Boolean> fetchAndActivate() {
        synchronized (this) {
            // No server is read and no minimum fetch interval applies here: every call copies the
            // current defaults as the fetched values.
            fetched = new HashMap<>(defaults);
        }
        return activate();
    }

    /** Makes the last fetched values active; true when that changed the active config. */
    @NonNull
    public synchronized Task<Boolean> activate() {
        if (fetched == null || fetched.equals(active)) {
            return Tasks.forResult(false);
        }
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(true);
    }

    @NonNull
    public synchronized String getString(@NonNull String key) {
        String value = rawValue(key);
        return value == null ? "" : value;
    }

    public synchronized long getLong(@NonNull String key) {
        Long value = asLong(active.get(key));
        if (value == null) value = asLong(defaults.get(key));
        return value == null ? 0L : value;
    }

    public synchronized boolean getBoolean(@NonNull String key) {
        Boolean value = asBoolean(active.get(key));
        if (value == null) value = asBoolean(defaults.get(key));
        return value != null && value;
    }

    /**
     * Returns nothing and drops the listener; the real method returns a
     * ConfigUpdateListenerRegistration and calls the listener when an update is published.
     */
    public void addOnConfigUpdateListener(@NonNull ConfigUpdateListener listener) {
    }

    @Nullable
    private String rawValue(String key) {
        String value = active.get(key);
        return value != null ? value : defaults.get(key);
    }

    @Nullable
    private static Long asLong(@Nullable String value) {
        if (value == null) return null;
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Nullable
    private static Boolean asBoolean(@Nullable String value) {
        if (value == null) return null;
        String text = value.trim().toLowerCase(Locale.ROOT);
        if (TRUE_REGEX.matcher(text).matches()) return true;
        if (FALSE_REGEX.matcher(text).matches()) return false;
        return null;
    }
}
