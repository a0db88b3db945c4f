/*
 * Static helpers for distance, date formats, JSON and streams: a great-circle distance in meters
 * between two points given in degrees, a per-thread cache of SimpleDateFormat objects keyed by
 * pattern, conversion of a JSONArray into a list of non-empty strings, and stream reading and
 * closing. The date-format cache is the only shared state; the lock and the map together ensure
 * that each pattern gets a single ThreadLocal.
 */
package cn.jpush.android.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class JPushUtils {

    private static final Object lock = new Object();

    private static ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>> dateFormatCache= new ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>>();

    /**
     * Arguments are in degrees, longitude before latitude for each point. Two points one degree of
     * longitude apart on the equator give sin(0.0087266) ≈ 0.0087265, whose asin times the
     * diameter is about 111319.49 meters.
     */
    public static double getDistance(double longt1, double lat1, double longt2, double lat2) {
        // half angles in radians (PI / 360)
        double halfLat1 = 0.008726646259971648 * lat1;
        double halfLat2 = 0.008726646259971648 * lat2;
        // Latitude term of the haversine sum; the longitude term below is weighted by the cosines
        // of both full latitudes.
        double sinLatSquare = Math.pow(Math.sin(halfLat1 - halfLat2), 2.0);
        // haversine formula with the earth's diameter in meters, rounded to 4 decimals
        return Math.round(Math.asin(Math.sqrt(Math.cos(halfLat1 * 2.0) * Math.cos(halfLat2 * 2.0)
                * Math.pow(Math.sin((longt1 - longt2) * 0.008726646259971648), 2.0) + sinLatSquare)) * 1.2756274E07 * 10000.0) / 10000.0;
    }

    /**
     * The map lookup needs no lock on a hit. SimpleDateFormat is not thread-safe, so each calling
     * thread gets its own instance from the ThreadLocal.
     */
    public static SimpleDateFormat getDateFormat(String formatStr) {
        ThreadLocal<SimpleDateFormat> df = dateFormatCache.get(formatStr);
        if (df == null) {
            synchronized (lock) {
                // Checked again under the lock because another thread may have added the pattern
                // since the first lookup; without this, two ThreadLocals could be created and one
                // would overwrite the other.
                df = dateFormatCache.get(formatStr);
                if (df == null) {
                    df = new DateFormatThreadLocal(formatStr);
                    dateFormatCache.put(formatStr, df);
                }
            }
        }
        return df.get();
    }

    /**
     * Builds a SimpleDateFormat with an English locale lazily, the first time each thread calls
     * get().
     */
    private static class DateFormatThreadLocal extends ThreadLocal<SimpleDateFormat> {
        private String formatStr;
        DateFormatThreadLocal(String formatStr) {
            this.formatStr = formatStr;
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat(formatStr, Locale.ENGLISH);
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
    }

    /**
     * Never returns null: a null or empty array gives an empty list, and elements whose optString
     * value is empty are dropped, so indexes in the list need not match indexes in the array.
     */
    public static ArrayList<String> jsonArrayToStringList(JSONArray jsonArray) {
        ArrayList<String> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                String text = jsonArray.optString(i);
                if (!TextUtils.isEmpty(text)) {
                    list.add(text);
                }
            }
        }

        return list;
    }

    /**
     * Null is ignored, and an IOException from close is printed rather than thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads in 1024-byte chunks until read returns -1. The caller still owns the input stream, and
     * it is not closed here; a null stream throws IOException instead of returning null.
     */
    public static byte[] readStreamToBytes(InputStream inputStream) throws IOException {
        if (inputStream != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                return baos.toByteArray();
            } finally {
                closeQuietly(baos);
            }
        } else {
            throw new IOException("InputStream is null");
        }
    }

}
