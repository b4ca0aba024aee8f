/*
 * Reads a whole file into a UTF-8 string, and writes a string to a path as UTF-8 bytes.
 */
package com.belbero.theme.statistic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * UTF-8 text files. Errors are printed, not thrown: reading gives null and writing gives up.
 */
public class FileOperator {
    public static String readFileToString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized to the file's length when it is opened.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // read() may return fewer bytes than asked, so the loop repeats. It stops early at end
            // of stream, and only the bytes actually read are decoded.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n == -1) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeStringToFile(String content, String path) {
        // FileOutputStream truncates an existing file, so the content replaces what was there.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
