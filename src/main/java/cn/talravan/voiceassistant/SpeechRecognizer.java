/*
 * startListening opens the output file and the microphone. It then starts EncodeThread, a
 * HandlerThread that every 100 ms drains the ring buffer into LAME and appends the MP3 frames to
 * the file. Only after that does it start recording and a RecordingThread that is handed this
 * object. Message 1 to the encoder drains what is left, flushes LAME and ends that thread.
 * stopListening clears recording and waits for RecordingThread to end. computeLevel turns a chunk
 * into the level that is compared with threshold.
 */
package cn.talravan.voiceassistant;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records 16-bit mono from the microphone into /sdcard/HondaHack/recording.mp3 (through SimpleLame)
 * and tells its listener the voice levels and when listening is done.
 */
public class SpeechRecognizer {
    static final String TAG = "SpeechRecognizer";

    static final int SAMPLE_RATE = 16000;
    static final int BITRATE = 32;

    public interface RecognizerListener {
        void onReady();
        void onVolume(double volume);
    }

    /**
     * volatile so that a clear made by stopListening on the calling thread is seen by other
     * threads without locking.
     */
    volatile boolean recording = false;
    long lastVoiceTime;
    int voiceFrames = 0;
    AudioRecord audioRecord;
    byte[] buffer;
    /** Bytes per read: 100 ms of audio. */
    int chunkSize = SAMPLE_RATE / 10 * PcmFormat.PCM_16BIT.getBytesPerSample();
    RingBuffer ringBuffer;
    /** Level (see computeLevel) at or above which a chunk counts as voice. */
    double threshold = 55;
    RecognizerListener callback;
    /**
     * Bound to the main looper, so anything posted to it runs on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    OutputStream outputStream;
    EncodeThread encodeThread;
    private RecordingThread recordingThread;

    public void setListener(RecognizerListener listener) {
        callback = listener;
    }

    public void startListening() throws IOException {
        File dir = new File("/sdcard/HondaHack");
        dir.mkdirs();
        // Opened first, and it truncates any previous recording, so a failed start below still
        // leaves an empty file behind.
        outputStream = new FileOutputStream(new File(dir, "recording.mp3"));

        // At least four chunks, 400 ms of audio, so AudioRecord can hold data while a read is
        // late; the platform minimum applies if it is larger.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, PcmFormat.PCM_16BIT.getFormatCode()), chunkSize * 4);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, PcmFormat.PCM_16BIT.getFormatCode(), bufferSize);
        // A recorder that failed to initialise is released and the file closed before throwing, so
        // nothing stays open after a failed start.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            outputStream.close();
            throw new IOException("microphone not available");
        }
        // One chunk: with 2 bytes per 16-bit sample this is 1600 × 2 = 3200 bytes.
        buffer = new byte[chunkSize];
        // Holds the 10 s that listening is capped at, so nothing is dropped while encoding lags.
        ringBuffer = new RingBuffer(SAMPLE_RATE * PcmFormat.PCM_16BIT.getBytesPerSample() * 10 + 1);
        // LAME is set up before the encoder thread starts, since the first encode runs as soon as
        // message 0 is handled.
        SimpleLame.init(SAMPLE_RATE, SAMPLE_RATE, 1, BITRATE);

        encodeThread = new EncodeThread();
        encodeThread.start();
        // getHandler calls getLooper, which blocks until the new thread has its looper; message 0
        // then starts the 100 ms encode loop.
        encodeThread.getHandler().sendEmptyMessage(0);
        // Recording starts only after the ring buffer and encoder exist.
        audioRecord.startRecording();
        recordingThread = new RecordingThread(this);
        recordingThread.start();
    }

    /**
     * Returns once the recording thread has ended, so the MP3 is complete. Does nothing if
     * listening never started.
     */
    public void stopListening() throws InterruptedException {
        if (recordingThread == null) return;
        // Cleared again until the thread ends, since the thread sets it when it starts running.
        while (recordingThread.isAlive()) {
            recording = false;
            recordingThread.join(100);
        }
    }

    /** Chunks at or above the threshold so far: voice heard. */
    public int getActiveCount() {
        return voiceFrames;
    }

    /**
     * Returns the same counter as getActiveCount.
     */
    public int getSignalCount() {
        return voiceFrames;
    }

    /**
     * 20 * log10 of the RMS of the 16-bit little-endian samples: speech gives about 60 to 75,
     * full scale about 90, silence 0.
     */
    double computeLevel(byte[] data, int length) {
        // Two bytes per sample; an odd trailing byte is left out.
        int samples = length / 2;
        if (samples == 0) return 0;
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            // The low byte is masked to 0..255 and the high byte keeps its sign through the shift,
            // which gives the signed little-endian value; for the bytes 0x00, 0x80 that is -32768.
            short sample = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
            // Summed as a double, so squares of up to 2^30 each cannot overflow.
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / samples);
        // Example: an RMS of 1000 gives 20 × 3 = 60 and an RMS of 32768 about 90.3; an RMS of 1 or
        // less returns 0 rather than a log of zero or below.
        return rms > 1 ? 20 * Math.log10(rms) : 0;
    }

    /**
     * Encodes what the ring buffer holds every 100 ms. Message 1 encodes the rest, flushes LAME
     * and ends the thread.
     */
    class EncodeThread extends HandlerThread implements Handler.Callback {
        /**
         * Created lazily by getHandler under the thread's lock, so only one exists; handleMessage
         * can use it directly because messages reach handleMessage only through this handler.
         */
        private Handler encodeHandler;
        /**
         * Holds one chunk: chunkSize bytes become chunkSize / 2 samples.
         */
        private final byte[] pcmBytes = new byte[chunkSize];
        private final short[] pcm = new short[chunkSize / 2];
        /**
         * Room for one chunk's MP3 output, at 1.25 bytes per sample plus 7200; with 1600 samples
         * that is 9200 bytes, and the flush writes into the same buffer.
         */
        private final byte[] mp3Buffer = new byte[(int) (7200 + chunkSize / 2 * 1.25)];

        EncodeThread() {
            super("EncodeThread");
        }

        synchronized Handler getHandler() {
            if (encodeHandler == null) encodeHandler = new Handler(getLooper(), this);
            return encodeHandler;
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Drops the queued 100 ms tick, since all the draining now happens in this one
                // call.
                encodeHandler.removeMessages(0);
                // encode returns the bytes it took, so this loop runs until the ring buffer is
                // empty.
                while (encode() > 0) { }
                try {
                    int flushed = SimpleLame.flush(mp3Buffer);
                    // flush returns the last bytes LAME held back; only a positive count is
                    // written.
                    if (flushed > 0) outputStream.write(mp3Buffer, 0, flushed);
                    outputStream.flush();
                } catch (IOException e) {
                    Log.e(TAG, "flush failed", e);
                }
                // LAME is closed and the looper quit only after the final write, so the file gets
                // the full stream.
                SimpleLame.close();
                getLooper().quit();
            } else {
                encode();
                // Rescheduled after each pass, so ticks are 100 ms plus encoding time apart, and
                // each tick takes one chunk, which is 100 ms of audio.
                encodeHandler.sendEmptyMessageDelayed(0, 100);
            }
            return true;
        }

        private int encode() {
            // Asks for up to one chunk of buffered PCM.
            int read = ringBuffer.read(pcmBytes, pcmBytes.length);
            int samples = read / 2;
            if (samples == 0) return 0;
            for (int i = 0; i < samples; i++) {
                pcm[i] = (short) ((pcmBytes[2 * i] & 0xff) | (pcmBytes[2 * i + 1] << 8));
            }
            // The same array goes in as both left and right, which fits the single channel passed
            // to SimpleLame.init.
            int encoded = SimpleLame.encode(pcm, pcm, samples, mp3Buffer);
            if (encoded > 0) {
                try {
                    outputStream.write(mp3Buffer, 0, encoded);
                } catch (IOException e) {
                    Log.e(TAG, "write failed", e);
                }
            }
            // Returns bytes read, not MP3 bytes written, so a chunk that LAME buffers without
            // producing output still keeps the drain loop going.
            return read;
        }
    }
}
