/*
 * Moves 16-bit PCM audio from a producer to a consumer through a fixed pool of ten 48000-byte
 * direct buffers that circulate between two blocking queues. write takes an empty buffer from
 * inputBufferQueue, fills it with channel-converted samples and puts it on outputBufferQueue. read
 * drains bytes from the head of outputBufferQueue and returns each emptied buffer to
 * inputBufferQueue. write therefore blocks while all ten buffers hold data. Each public read
 * advances a millisecond clock that is reported to the listener.
 */
package cn.rongcloud.rtc.core.voiceengine;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;

public class AudioBufferStream {

    public static final int MODE_MIX = 1;
    public static final int MODE_REPLACE = 2;
    /**
     * One write must fit in a buffer: a message that is 48000 bytes or smaller after channel
     * conversion, or put() overflows.
     */
    private static final int BUFFER_CAPACITY = 48000;
    /**
     * Used as the number of bytes per sample in size calculations.
     */
    private static final int PCM_TYPE_DEFAULT = 2;
    private static final int MAX_BUFFER_SIZE = 10;

    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioMode {
    }

    public interface OnAudioReadListener {
        void onAudioRead(long sampleTime);
    }

    private int inChannelCount;
    private int outChannelCount;
    private int inSampleRate;
    private int outSampleRate;
    /**
     * Milliseconds of audio handed out so far, summed over public reads.
     */
    private long currentSampleTime = 0;
    private OnAudioReadListener mOnAudioReadListener;
    private int audioMode = MODE_MIX;
    private int pcmType = PCM_TYPE_DEFAULT;

    private LinkedBlockingDeque<ByteBuffer> inputBufferQueue;
    private LinkedBlockingDeque<ByteBuffer> outputBufferQueue;

    public AudioBufferStream(int inSampleRate,
                             int inChannelCount,
                             int outSampleRate,
                             int outChannelCount) {
        // Exactly ten buffers exist across both queues, so put() on either queue never waits for
        // room.
        inputBufferQueue = new LinkedBlockingDeque<>(MAX_BUFFER_SIZE);
        outputBufferQueue = new LinkedBlockingDeque<>(MAX_BUFFER_SIZE);
        mOnAudioReadListener = null;
        this.inSampleRate = inSampleRate;
        this.inChannelCount = inChannelCount;
        this.outSampleRate = outSampleRate;
        this.outChannelCount = outChannelCount;

        for (int i = 0; i < MAX_BUFFER_SIZE; i++) {
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(BUFFER_CAPACITY);
            inputBufferQueue.add(byteBuffer);
        }
    }

    public void setOnAudioReadListener(OnAudioReadListener onAudioReadListener) {
        this.mOnAudioReadListener = onAudioReadListener;
    }

    public void setAudioMode(int mode) {
        audioMode = mode;
    }


    /**
     * One instance is reused, so the object returned by a read is overwritten by the next read.
     */
    private StreamInfo streamInfo = new StreamInfo();

    public static class StreamInfo {
        public byte[] data;
        public int mode;
    }

    /**
     * Returns null instead of blocking when nothing is queued. A request larger than the queued
     * data can still block inside the inner read. With two output channels, 480 samples request
     * 1920 bytes.
     */
    public StreamInfo read(int nbSamples) {
        if (outputBufferQueue.isEmpty()) {
            return null;
        } else {
            streamInfo.data = read(nbSamples, true);
            streamInfo.mode = audioMode;
            return streamInfo;
        }
    }


    /**
     * If the head buffer holds more than needed, the copied buffer goes back to the front so byte
     * order is kept. Otherwise it is drained, recycled, and the rest is read recursively. For
     * example, 1920 bytes needed and 1000 left gives 920 bytes, which is 230 stereo samples from
     * the next buffer.
     */
    private byte[] read(int nbSamples, boolean callOutSide) {
        int size = outChannelCount * nbSamples * PCM_TYPE_DEFAULT;
        byte[] data = new byte[size];

        try {
            ByteBuffer buffer = outputBufferQueue.take();
            if (buffer.remaining() > data.length) {
                buffer.get(data, 0, data.length);
                outputBufferQueue.offerFirst(buffer);
            } else {
                int remaining = buffer.remaining();
                buffer.get(data, 0, remaining);
                inputBufferQueue.put(buffer);

                int new_size = data.length - remaining;
                if (new_size > 0) {
                    int new_nbSamples = new_size / (outChannelCount * PCM_TYPE_DEFAULT);
                    byte[] new_msg = read(new_nbSamples, false);

                    System.arraycopy(new_msg, 0, data, remaining, new_msg.length);
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }


        if (callOutSide && mOnAudioReadListener != null) {
            // Integer division: 480 samples at 48000 Hz add 10 ms. Recursive calls pass false, so
            // the listener fires once per public read.
            int duration = nbSamples * 1000 / outSampleRate;
            currentSampleTime += duration;
            mOnAudioReadListener.onAudioRead(currentSampleTime);
        }

        return data;
    }

    /**
     * Blocks until an empty buffer is free. clear() resets position and limit before filling, and
     * flip() makes exactly the written bytes readable.
     */
    public void write(byte[] msg) {
        ByteBuffer byteBuffer;
        try {
            byteBuffer = inputBufferQueue.take();
            ((Buffer) byteBuffer).clear();


            if (outChannelCount > inChannelCount) {
                msg = fillChannel(msg);
            } else if (outChannelCount < inChannelCount) {
                msg = splitChannel(msg);
            }
            byteBuffer.put(msg);
            ((Buffer) byteBuffer).flip();
            outputBufferQueue.put(byteBuffer);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Queues silence sized to one full buffer after conversion: when upmixing, 24000 zero bytes
     * become 48000.
     */
    public void release() {
        byte[] tmp = new byte[outChannelCount > inChannelCount ? BUFFER_CAPACITY >> 1 : BUFFER_CAPACITY];
        write(tmp);
    }


    /**
     * Keeps the first 2-byte sample of each 4-byte stereo frame and halves the length.
     */
    private byte[] splitChannel(ByteBuffer buffer) {
        byte[] data = new byte[buffer.limit() >> 1];

        for (int i = 0, j = 0; i < buffer.limit(); i += 4, j += 2) {
            data[j] = buffer.get(i);
            data[j + 1] = buffer.get(i + 1);
        }
        return data;
    }

    private byte[] splitChannel(byte[] bytes) {
        byte[] data = new byte[bytes.length >> 1];

        for (int i = 0, j = 0; i < bytes.length; i += 4, j += 2) {
            data[j] = bytes[i];
            data[j + 1] = bytes[i + 1];
        }
        return data;
    }

    private byte[] fillChannel(ByteBuffer bytes) {
        byte[] data = new byte[bytes.limit() << 1];

        for (int i = 0, j = 0; i < bytes.limit(); i += 2, j += 4) {
            data[j] = bytes.get(i);
            data[j + 1] = bytes.get(i + 1);
        }
        return data;
    }

    /**
     * Places each 2-byte sample in the first half of a 4-byte frame; the second channel stays
     * zero.
     */
    private byte[] fillChannel(byte[] bytes) {
        byte[] data = new byte[bytes.length << 1];

        for (int i = 0, j = 0; i < bytes.length; i += 2, j += 4) {
            data[j] = bytes[i];
            data[j + 1] = bytes[i + 1];
        }
        return data;
    }

    /**
     * Averages two little-endian 16-bit streams sample by sample in place in audioData2, using
     * absolute indexes from 0 up to audioData1.length. For example, 1000 and 3000 give 2000; the
     * high byte is sign-extended, so negative samples work.
     */
    public static void mix(byte[] audioData1, ByteBuffer audioData2) {
        for (int i = 0; i < audioData1.length; i += 2) {

            int res = (audioData1[i] & 0xFF) + (audioData1[i + 1] << 8) +
                    (audioData2.get(i) & 0xFF) + (audioData2.get(i + 1) << 8);
            res /= 2;

            audioData2.put(i, (byte) (res & 0xFF));
            audioData2.put(i + 1, (byte) (res >> 8 & 0xFF));
        }
    }
}
