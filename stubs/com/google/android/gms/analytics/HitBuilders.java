/*
 * Stand-in for Google Play services' analytics HitBuilders, which no registry here serves. Only
 * the screen-view builder that the app calls.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class AppViewBuilder {
        /**
         * Always empty; the real builder fills in hit parameters.
         */
        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
