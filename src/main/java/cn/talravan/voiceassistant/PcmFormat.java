package cn.talravan.voiceassistant;

import android.media.AudioFormat;

/**
 * PCM sample formats with their Android encoding and bytes per sample.
 * */
public enum PcmFormat {
    /**
     * Example: 320 samples of PCM_16BIT take 640 bytes, and of PCM_8BIT take 320.
     */
    PCM_8BIT(AudioFormat.ENCODING_PCM_8BIT, 1), PCM_16BIT(AudioFormat.ENCODING_PCM_16BIT, 2);

    private int formatCode;
    private int bytesPerSample;

    private PcmFormat(int androidCode, int bytes) {
        bytesPerSample = bytes;
        formatCode = androidCode;
    }

    public int getFormatCode() {
        return formatCode;
    }

    public int getBytesPerSample() {
        return bytesPerSample;
    }

}
