/*
 * Describes the device CPU: its supported ABIs as an array string, and a hardware name read from
 * the Hardware line of /proc/cpuinfo. The hardware lookup falls back to Build.BOARD, then to the
 * value part of cpuinfo's first line, then to a fixed default string. Any exception also yields
 * that default.
 */
package gid;

import android.content.Context;
import android.os.Build;
import netcheck.RefreshGuard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Arrays;

public final class CpuInfo {

    /**
     * Formats a number with one decimal place followed by GHz, e.g. 1.84 becomes 1.8GHz.
     */
    public static final DecimalFormat ghzFormat = new DecimalFormat("0.0GHz");

    public static String getSupportedAbis() {
        return Arrays.toString(Build.SUPPORTED_ABIS);
    }

    public static String getHardwareName(Context context) {
        String type = "未知型号";
        BufferedReader br = null;
        InputStreamReader isr = null;
        FileInputStream fis = null;
        try {
            // Without WRITE_EXTERNAL_STORAGE the file is not read, and Build.BOARD or the default
            // is returned.
            if (!RefreshGuard.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (Build.BOARD != null && Build.BOARD.length() > 0) {
                    return Build.BOARD;
                }
                return type;
            }
            File file = new File("/proc/cpuinfo");
            if (file.exists()) {
                fis = new FileInputStream(file);
                isr = new InputStreamReader(fis, "UTF-8");
                br = new BufferedReader(isr);
                String hardware = null;
                String line = br.readLine();
                String name = null;
                while (line != null) {
                    if (name == null) {
                        name = line;
                    }
                    if (line.startsWith("Hardware")) {
                        // Splits at the first colon followed by whitespace, e.g. "Hardware : abc"
                        // gives "abc".
                        String[] arr = line.split(":\\s+", 2);
                        hardware = arr[1];
                    }
                    // The first Hardware line with a non-empty value ends the scan.
                    if (hardware != null && hardware.length() > 0) {
                        return hardware;
                    }
                    line = br.readLine();
                }
                if (Build.BOARD != null && Build.BOARD.length() > 0) {
                    return Build.BOARD;
                }
                // fall back to the value of the first cpuinfo line
                if (name != null && name.length() > 0) {
                    String[] arr = name.split(":\\s+", 2);
                    return arr[1];
                }
                return type;
            }
            return type;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the reader chain on every path, including the early returns inside try.
            IoUtils.closeQuietly(br, isr, fis);
        }
        return type;
    }
}
