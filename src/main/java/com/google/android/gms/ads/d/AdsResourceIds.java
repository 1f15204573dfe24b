/*
 * Holds seven int constants in a nested class, for other code to refer to by name instead of by
 * number.
 */
package com.google.android.gms.ads.d;

/**
 * Resource identifiers, one constant per resource.
 */
public final class AdsResourceIds {
    public static final class Ids {
        /**
         * The values rise by one from s1 to s7, and as static final primitives they are compiled
         * into any code that reads them.
         */
        public static final int s1 = 2131689556;
        public static final int s2 = 2131689557;
        public static final int s3 = 2131689558;
        public static final int s4 = 2131689559;
        public static final int s5 = 2131689560;
        public static final int s6 = 2131689561;
        public static final int s7 = 2131689562;
    }
}
