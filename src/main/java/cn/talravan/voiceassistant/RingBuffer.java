package cn.talravan.voiceassistant;

import android.util.Log;

/** 
 * A ring buffer that uses this.data as underline byte buffer.
 * The buffer allocate all memory upfront. The size cannot be changed.
 * 
 *  An invariant for this class:
 *  The ring buffer is empty if and only if writePos == readPos.
 *  This implies another invariant:
 *  The ring buffer is full if and only if (writePos + 1) % this.capacity == this.readPos
 */
public class RingBuffer{
    
    private int writePos;
    private int readPos;
    /**
     * One slot always stays unused to tell full from empty, so at most capacity - 1 bytes are
     * held.
     */
    private int capacity;
    private byte[] data;
    
    /**
     * Create a ring buffer that has `this.capacity`
     * @para capacity : The max number of data can be contained in this buffer.
     */
    public RingBuffer(int capacity) {
        this.capacity = capacity;
        this.data = new byte[capacity];
        this.readPos = 0;
        this.writePos = 0;
    }
    
    /**
     * Count how many elements are available for read or write depending the value of `isWrite`
     * @ para isWrite : if isWrite == true, then count how many bytes available for write
     *                  else, count how many bytes available for read. 
     */
    private int countAvailable(boolean isWrite) {
        if (isWrite) {
            if (this.writePos > this.readPos) {
                // Example: capacity 10, readPos 2, writePos 5 gives 10 + 2 - 5 - 1 = 6 free.
                return this.capacity + this.readPos - this.writePos - 1;
            } else if (this.writePos < this.readPos) {
                return this.readPos - this.writePos - 1;
            } else {
                // since it's an invariant, when writePos == readPos, this ring buffer empty.
                return this.capacity - 1;
            }
        } else {
             if (this.writePos > this.readPos) {
                 return this.writePos - this.readPos;
             } else if (this.writePos < this.readPos) {
                 // Wrapped data: capacity 10, readPos 8, writePos 3 gives 10 + 3 - 8 = 5 bytes.
                 return this.capacity + this.writePos - this.readPos;
             } else {
                 // since it's an invariant, when writePos == readPos, this ring buffer empty.
                 return 0;
             }
        }
    }
    
    /**
     * Read `len` bytes from this ring buffer and put them into `output`.
     */
    public synchronized int read(byte[] output, int len) {
        // Returns the count copied, or 0 when empty. output is filled from index 0 and must hold
        // that many bytes.
        int available = this.countAvailable(false);
        if (available == 0) {
            return 0;
        }
        if (len > available) {
            len = available;
        }
        for (int i = 0;i < len ;i++) {
            output[i] = this.data[this.readPos++];
            if (this.readPos == this.capacity) {
                this.readPos = 0;
            }
        }
        return len;
    }
    
    /**
     * Write `len` bytes from `input` to this buffer.
     */
    public synchronized int write(byte[] input, int len) {
        int available = this.countAvailable(true);
        // When full, nothing is written. A short write silently drops the tail of input, so
        // callers must check the returned count.
        if (available == 0) {
            Log.e(RingBuffer.class.getSimpleName(), "Buffer overrun. Data will not be written");
            return 0;
        } else {
            if (len > available) {
                len = available; // we just have `available` bytes amount space left
            }
            for (int i = 0; i < len; i++) {
                this.data[this.writePos++] = input[i];
                if (this.writePos == this.capacity) {
                    // so that writePos won't be overflow.
                    this.writePos = 0;
                }
            }
            return len;
        }
    }
}
