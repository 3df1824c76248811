// Stand-in for Firebase Crashlytics' CustomKeysAndValues: custom keys set on a report in one call.
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects string, boolean and int keys only; Crashlytics also takes long, float and double.
 */
public class CustomKeysAndValues {
    final Map<String, Object> keysAndValues;

    CustomKeysAndValues(Builder builder) {
        keysAndValues = new HashMap<>(builder.keysAndValues);
    }

    public static class Builder {
        private final Map<String, Object> keysAndValues = new HashMap<>();

        public Builder putString(String key, String value) {
            keysAndValues.put(key, value);
            return this;
        }

        public Builder putBoolean(String key, boolean value) {
            keysAndValues.put(key, value);
            return this;
        }

        public Builder putInt(String key, int value) {
            keysAndValues.put(key, value);
            return this;
        }

        public CustomKeysAndValues build() {
            return new CustomKeysAndValues(this);
        }
    }
}
