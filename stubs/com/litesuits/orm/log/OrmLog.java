// Stands in for the litesuits ORM (not served): OrmLog, the switch for the ORM's own log lines.
package com.litesuits.orm.log;

import android.util.Log;

public class OrmLog {
    public static boolean isPrint = true;

    public static void i(String tag, String msg) {
        if (isPrint) {
            Log.i(tag, msg);
        }
    }
}
