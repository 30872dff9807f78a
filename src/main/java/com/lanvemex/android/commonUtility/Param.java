/*
 * Groups string key constants in the nested Keys class. Keys is an inner, non-static class, but
 * its compile-time constants are still read as Param.Keys.NAME.
 */
package com.lanvemex.android.commonUtility;

public class Param {

    public class Keys {

        public static final String DATA = "data";
        public static final String ACTION = "action";
        public static final String CONTACT_NUMBER = "contact";
        public static final String CLIENTNAME = "name";
        public static final String MESSAGE = "smsmsg";
    }

}
