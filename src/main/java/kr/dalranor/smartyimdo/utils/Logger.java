/*
 * Verbose-level logging helpers: dmesg writes under Constants.TAG and dmesg2 under Constants.TAG2.
 * A null argument is logged as the text "NULL", and any other object through its toString.
 */
package kr.dalranor.smartyimdo.utils;

import android.util.Log;

import kr.dalranor.smartyimdo.Constants;

public class Logger
{
    public static void dmesg(Object obj) {
        try {
            if (obj == null) {
                Log.v(Constants.TAG, "NULL");
            } else {
                Log.v(Constants.TAG, obj.toString());
            }
        } catch(Exception e) {
            // When logging throws, for example from a failing toString, the caught throwable is
            // itself logged through dmesg.
            dmesg(e);
        } catch(Error e) {
            dmesg(e);
        } catch(Throwable e) {
            dmesg(e);
        }
    }

    public static void dmesg2(Object obj) {
        try {
            if (obj == null) {
                Log.v(Constants.TAG2, "NULL");
            } else {
                Log.v(Constants.TAG2, obj.toString());
            }
        } catch(Exception e) {
            dmesg(e);
        } catch(Error e) {
            dmesg(e);
        } catch(Throwable e) {
            dmesg(e);
        }
    }
}
