/*
 * Tests AudioBufferStream, which buffers written 16-bit samples and reads them back converted from
 * the input's channel count to the output's. The cases cover mono-to-stereo and stereo-to-mono
 * reads, reads that span several writes with a per-read time callback, silence written on release,
 * and mix averaging two sample buffers.
 */
package cn.rongcloud.rtc.core.voiceengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AudioBufferStreamTest {

    @Test
    public void monoIsReadAsStereoAndStereoAsMono() {
        AudioBufferStream toStereo = new AudioBufferStream(8000, 1, 8000, 2);
        toStereo.write(new byte[]{1, 2, 3, 4, 5, 6});
        // read(2) asks for two frames. Each 2-byte mono sample becomes a stereo frame of that
        // sample plus a zeroed second channel, so the result is 8 bytes and bytes 5 and 6 stay
        // buffered.
        assertArrayEquals(new byte[]{1, 2, 0, 0, 3, 4, 0, 0}, toStereo.read(2).data);

        AudioBufferStream toMono = new AudioBufferStream(8000, 2, 8000, 1);
        toMono.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12});
        // Going to mono keeps the first channel of each 4-byte frame: frames {1,2,3,4} and
        // {5,6,7,8} give {1,2} and {5,6}.
        assertArrayEquals(new byte[]{1, 2, 5, 6}, toMono.read(2).data);
    }

    @Test(timeout = 10000)
    public void readSpansBuffersAndReportsTheSampleTime() {
        AudioBufferStream stream = new AudioBufferStream(1000, 1, 1000, 1);
        List<Long> times = new ArrayList<>();
        stream.setOnAudioReadListener(times::add);
        stream.setAudioMode(AudioBufferStream.MODE_REPLACE);
        // A read before anything is written returns null rather than padding with silence.
        assertNull(stream.read(1));
        stream.write(new byte[]{1, 2, 3, 4});
        stream.write(new byte[]{5, 6, 7, 8, 9, 10});
        // At 1000 Hz mono, read(3) needs 6 bytes. It takes all 4 bytes of the first write and the
        // first 2 of the second.
        AudioBufferStream.StreamInfo info = stream.read(3);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, info.data);
        assertEquals(AudioBufferStream.MODE_REPLACE, info.mode);
        assertArrayEquals(new byte[]{7, 8}, stream.read(1).data);
        assertArrayEquals(new byte[]{9, 10}, stream.read(1).data);
        // The listener gets one value per read: the running count of samples delivered (3, then 4,
        // then 5), which is milliseconds at 1000 Hz.
        assertEquals(List.of(3L, 4L, 5L), times);
    }

    @Test
    public void releaseWritesSilenceThatFitsAfterConversion() {
        AudioBufferStream stream = new AudioBufferStream(8000, 1, 8000, 2);
        stream.release();
        // release leaves zeros sized for the converted output: 100 stereo frames of 16 bits read
        // back as 400 zero bytes.
        assertArrayEquals(new byte[400], stream.read(100).data);
    }

    @Test
    public void mixAveragesSamples() {
        ByteBuffer mixed = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 200).putShort((short) -300);
        ByteBuffer other = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 200).putShort((short) -100);
        // Each little-endian 16-bit pair is averaged into the target buffer: (200 + 200) / 2 = 200
        // and (-300 + -100) / 2 = -200.
        AudioBufferStream.mix(other.array(), mixed);
        assertEquals(200, mixed.getShort(0));
        assertEquals(-200, mixed.getShort(2));
    }
}
