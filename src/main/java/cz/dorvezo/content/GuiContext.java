/*
 * Holds GUI settings as typed keys with defaults, read from the SDK's preferences on every get.
 * Access goes through one lazily created instance.
 */
package cz.dorvezo.content;

import cz.dorvezo.libsoftphone.Instance;

/**
 * The GUI's settings, read from the SDK's preferences.
 */
public class GuiContext {
    private static GuiContext sInstance;

    public final Setting<String> webUserAgent = new Setting<>("webUserAgent", "");

    public static GuiContext instance() {
        if (sInstance == null) {
            sInstance = new GuiContext();
        }
        return sInstance;
    }

    /**
     * One setting: its key in the preferences and its default.
     */
    public static class Setting<T> {
        private final String mKey;
        private final T mDefault;

        public Setting(String key, T defaultValue) {
            mKey = key;
            mDefault = defaultValue;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            // Reads through getAll(), so a value of any stored type comes back. When the
            // preferences are null or the key is absent, the default is used.
            Object value = Instance.preferences == null ? null : Instance.preferences.getAll().get(mKey);
            // The cast is unchecked, so a stored value of another type fails only where the caller
            // uses it as T.
            return value == null ? mDefault : (T) value;
        }
    }
}
