/*
 * Static bridge to the native mp3lame library. The static block loads the library when the class
 * initializes, so a missing library fails on first use of any method.
 */
package cn.talravan.voiceassistant;

// Java wrapper for native lame library
public class SimpleLame {
    static {
        System.loadLibrary("mp3lame");
    }

    public static native void init(int in_sampling_rate, int out_sampling_rate,
            int out_channel_count, int out_bitrate, int quality);

    /**
     * This four-argument form passes quality 9 to the native init and passes every other argument
     * through unchanged.
     */
    public static void init(int in_sampling_rate, int out_sampling_rate,
            int out_channel_count, int out_bitrate) {
        // use quality 9 by default
        init(in_sampling_rate, out_sampling_rate, out_channel_count, out_bitrate,
                9);
    }

    public static native int encode(short[] buffer_left, short[] buffer_right,
            int samples, byte[] mp3buf);

    // flush
    public static native int flush(byte[] mp3buf);
    
    public static native void close();
}
