/*
 * Keeps one int per key in a file that every user can read and write, so the app and code in
 * hooked processes can pass values to each other. writeInt truncates the file and writes four
 * bytes under an exclusive file lock. readInt reads them under a shared lock. Both also
 * synchronize on the class. release has nothing to do, because every call opens and closes the
 * file itself.
 */
package cn.talravan.hondahack;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * One int shared by the hooked processes and the app: a small file per key in the shared folder,
 * /dev/shared_files on the unit (the system property hondahack.shared_files names another folder,
 * as the tests and the start do). Each read and write opens the file and holds a file lock
 * around it, so nothing stays open between calls.
 */
class SharedFileLock {
    /**
     * Resolved once in the constructor, so the system property must be set before an instance is
     * made.
     */
    final File file;

    SharedFileLock(String key) {
        file = new File(System.getProperty("hondahack.shared_files", "/dev/shared_files"), key);
    }

    // Called from hooks without try: a failed write is only logged.
    void writeInt(int value) {
        // A second lock from the same process would throw, so its threads take turns.
        synchronized (SharedFileLock.class) {
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw");
                 FileLock lock = raf.getChannel().lock()) {
                // Truncating first means no older content can linger; afterwards the file holds
                // exactly the 4 big-endian bytes of RandomAccessFile.writeInt.
                raf.setLength(0);
                raf.writeInt(value);
                // The other side runs under another user.
                file.setReadable(true, false);
                file.setWritable(true, false);
            } catch (IOException ex) {
                MeterView.log(ex.toString());
            }
        }
    }

    // Integer.MIN_VALUE while no value has been written.
    int readInt() throws IOException {
        synchronized (SharedFileLock.class) {
            // A missing file means nothing has been written. It is checked before opening because
            // mode "r" would throw FileNotFoundException.
            if (!file.exists()) return Integer.MIN_VALUE;

            // Unlike writeInt, I/O errors here propagate to the caller.
            try (RandomAccessFile raf = new RandomAccessFile(file, "r");
                 FileLock lock = raf.getChannel().lock(0, Long.MAX_VALUE, true)) {
                // Fewer than 4 bytes, for example an empty file, counts as unwritten instead of
                // letting readInt throw EOFException.
                return raf.length() < 4 ? Integer.MIN_VALUE : raf.readInt();
            }
        }
    }

    void release() {
        // Nothing is held between calls.
    }
}
