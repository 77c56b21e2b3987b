/*
 * Keeps one text file, ipa_ol.ds in eAccount/Log under the app's private files directory, as a
 * single log slot that each save overwrites. saveLog finds the file or creates it, and then
 * writeToFile replaces its whole content. readLog returns the stored text, or an empty string when
 * the file is absent. Every I/O failure is printed and swallowed, so callers never see an
 * exception, and a failed save simply leaves nothing written.
 */
package cn.com.chinatelecom.account;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;

public class LogFileHelper {

    /**
     * Returns a fresh empty file, deleting any file already at that path, so an older log is
     * discarded rather than reused; returns null for a null context or on any I/O error.
     */
    private static File createLogFile(Context context) {
        if (context == null) {
            return null;
        }
        try {
            String path = context.getFilesDir() + "/eAccount/Log/";
            File dir = new File(path);
            if (!dir.exists()) {
                // Parent directories must exist before createNewFile, which throws otherwise and
                // sends the method to its null return.
                dir.mkdirs();
            }
            File logFile = new File(dir, "ipa_ol.ds");
            if (logFile.exists()) {
                logFile.delete();
            }
            logFile.createNewFile();
            return logFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lookup only: unlike createLogFile it never creates the directory or the file, and returns
     * null when either is missing.
     */
    private static File getExistingLogFile(Context context) {
        if (context == null) {
            return null;
        }
        try {
            String path = context.getFilesDir() + "/eAccount/Log/";
            File dir = new File(path);
            if (!dir.exists()) {
                return null;
            }
            File logFile = new File(dir, "ipa_ol.ds");
            if (!logFile.exists()) {
                return null;
            }
            return logFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void writeToFile(File file, String msg) {
        // A failed createLogFile ends here, which is how saveLog becomes a silent no-op.
        if (file == null || !file.exists()) {
            return;
        }
        Writer writer = null;
        BufferedWriter bufferedWriter = null;
        try {
            // Append mode is off, so each call truncates the file first; a null or empty msg
            // leaves the file empty.
            writer = new FileWriter(file, false);
            bufferedWriter = new BufferedWriter(writer);
            if (TextUtils.isEmpty(msg)) {
                bufferedWriter.write("");
            } else {
                bufferedWriter.write(msg);
            }
            bufferedWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each call replaces the previous log, so only the latest message survives: saving "a" then
     * "b" leaves "b".
     */
    public static void saveLog(Context context, String log) {
        File file = getExistingLogFile(context);
        if (file == null || !file.exists()) {
            file = createLogFile(context);
        }
        writeToFile(file, log);
    }

    public static String readLog(Context context) {
        File file = getExistingLogFile(context);
        // A missing file or a null context yields an empty string, not null.
        if (file == null || !file.exists()) {
            return "";
        }
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        FileInputStream inputStream = null;
        StringBuilder sb = new StringBuilder();
        try {
            inputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, so stored "ab\ncd" reads back as "abcd".
                sb.append(line);
            }
        } catch (Throwable e) {
            // On a read error the text gathered so far is still returned.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
