/*
 * Holds two static file helpers: a recursive size sum for a directory and a stream-to-file copy
 * that reports errors only by printing them.
 */
package cn.talravan.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Adds the length of every plain file and descends into each subdirectory. Other entry kinds
     * add nothing. dir must be a directory that can be listed.
     */
    public static long directorySize(File dir) {
        long result = 0;
        File[] fileList = dir.listFiles();
        for (File file : fileList) {
            if (file.isFile()) {
                result += file.length();
            } else if (file.isDirectory()) {
                result += directorySize(file);
            }
        }
        return result;
    }

    /**
     * Copies in 1 KB chunks until read returns zero or less. Errors are printed, not thrown, so
     * the caller cannot tell a partial copy from a full one. The method closes in as well as out,
     * so the caller must not use the stream afterwards.
     */
    public static void copyStreamToFile(InputStream in, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
