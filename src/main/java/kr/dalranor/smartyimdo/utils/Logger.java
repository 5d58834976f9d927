package kr.dalranor.smartyimdo.utils;

import android.util.Log;

public class Logger
{
    public static void dmesg(Object obj) {
        try {
            if (obj == null) {
                Log.v("idea", "NULL");
            } else if (obj instanceof Exception) {
                Log.v("idea", ((Exception)obj).toString());
            } else if (obj instanceof Error) {
                Log.v("idea", ((Error)obj).toString());
            } else if (obj instanceof Throwable) {
                Log.v("idea", ((Throwable)obj).toString());
            } else {
                Log.v("idea", obj.toString());
            }
        } catch(Exception e) {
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
                Log.v("IDEA", "NULL");
            } else if (obj instanceof Exception) {
                Log.v("IDEA", ((Exception)obj).toString());
            } else if (obj instanceof Error) {
                Log.v("IDEA", ((Error)obj).toString());
            } else if (obj instanceof Throwable) {
                Log.v("IDEA", ((Throwable)obj).toString());
            } else {
                Log.v("IDEA", obj.toString());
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
