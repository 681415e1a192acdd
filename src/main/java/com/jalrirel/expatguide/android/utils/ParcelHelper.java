/*
 * Writes values to a Parcel and reads them back, and pulls typed Parcelable arrays out of a
 * Bundle. Each read method must run in the same order as its matching write, because a Parcel is
 * read sequentially.
 */
package com.jalrirel.expatguide.android.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ParcelHelper {
    /**
     * A null calendar is stored as 0, which readCalendar turns back into null. A calendar at
     * exactly time 0 therefore also reads back as null.
     */
    public static void writeCalendar(Parcel out, Calendar calendar) {
        if (calendar != null) {
            out.writeLong(calendar.getTimeInMillis());
        } else {
            out.writeLong(0);
        }
    }

    public static Calendar readCalendar(Parcel in) {
        long time = in.readLong();

        Calendar calendar = null;
        if (time != 0) {
            // A fresh GregorianCalendar in the default time zone and locale carries the stored
            // instant. Only the milliseconds were written, so the original zone is not restored.
            calendar = new GregorianCalendar();
            calendar.setTimeInMillis(time);
        }
        return calendar;
    }

    /**
     * Stored as an int, 1 or 0. readBoolean treats only 1 as true.
     */
    public static void writeBoolean(Parcel out, boolean b) {
        out.writeInt(b ? 1 : 0);
    }

    public static boolean readBoolean(Parcel in) {
        return in.readInt() == 1;
    }

    /**
     * Returns null when the key has no array. Array.newInstance creates an array of the real
     * element type so it can be returned as T[]. An element that is not a typeClass instance makes
     * the store throw ArrayStoreException.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T[] getParcelableArray(Bundle extras, Class<T> typeClass, String key) {
        Parcelable[] parcelableArray = extras.getParcelableArray(key);
        T[] typedArray = null;
        if (parcelableArray != null) {
            typedArray = (T[]) Array.newInstance(typeClass, parcelableArray.length);
            for (int i = 0; i < parcelableArray.length; i++) {
                typedArray[i] = (T) parcelableArray[i];
            }
        }
        return typedArray;
    }
}
