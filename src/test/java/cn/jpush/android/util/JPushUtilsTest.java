/*
 * Robolectric tests for the JPushUtils helpers. They cover the distance between two
 * longitude/latitude points, SimpleDateFormat instances cached per pattern and per thread, turning
 * a JSONArray into its non-empty strings, reading a stream whole, and closing quietly.
 */
package cn.jpush.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JPushUtilsTest {

    @Test
    public void distanceBetweenTwoPoints() {
        // one degree of longitude on the equator
        assertEquals(111319.49, JPushUtils.getDistance(0, 0, 1, 0), 1);
        // Identical points must give exactly zero, because the delta here is 0 and not 1.
        assertEquals(0, JPushUtils.getDistance(116.4, 39.9, 116.4, 39.9), 0);
    }

    @Test
    public void oneDateFormatPerPatternAndThread() throws Exception {
        SimpleDateFormat format = JPushUtils.getDateFormat("yyyy-MM-dd");
        // On the same thread, the same pattern returns the cached instance. Another thread must
        // get its own, because SimpleDateFormat is not thread-safe.
        assertSame(format, JPushUtils.getDateFormat("yyyy-MM-dd"));
        assertEquals("yyyy-MM-dd", format.toPattern());
        AtomicReference<SimpleDateFormat> other = new AtomicReference<>();
        Thread thread = new Thread(() -> other.set(JPushUtils.getDateFormat("yyyy-MM-dd")));
        thread.start();
        // join ensures the other thread's write to the AtomicReference is visible before the
        // assertion.
        thread.join();
        assertNotSame(format, other.get());
    }

    @Test
    public void jsonArrayGivesItsNonEmptyStrings() throws Exception {
        // The empty string in the middle is dropped and order is kept. A null array gives an empty
        // list, not null and not an exception.
        assertEquals(Arrays.asList("a", "b"), JPushUtils.jsonArrayToStringList(new JSONArray("['a', '', 'b']")));
        assertTrue(JPushUtils.jsonArrayToStringList(null).isEmpty());
    }

    @Test
    public void streamIsReadWhole() throws Exception {
        // At 3000 bytes, the result must hold every byte up to the end of the stream, not only a
        // first chunk.
        byte[] data = new byte[3000];
        Arrays.fill(data, (byte) 7);
        assertArrayEquals(data, JPushUtils.readStreamToBytes(new ByteArrayInputStream(data)));
        // closeQuietly must swallow the IOException thrown by close; if it escaped, this test
        // would fail.
        JPushUtils.closeQuietly(() -> {
            throw new IOException("closed twice");
        });
    }

    /**
     * A null stream is reported as an IOException rather than as an empty array.
     */
    @Test(expected = IOException.class)
    public void nullStreamIsAnError() throws Exception {
        JPushUtils.readStreamToBytes(null);
    }
}
