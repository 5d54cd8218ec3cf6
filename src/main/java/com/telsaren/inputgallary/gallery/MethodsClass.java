/*
 * Provides storage and size helpers: checkMemory reports whether enough free storage remains, and
 * setBytes turns a byte count into a label such as "1.50 KB" for the gallery grid.
 */
package com.telsaren.inputgallary.gallery;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class MethodsClass {

    public boolean checkMemory(Context c) {
        boolean memoryok = true;
        // From KitKat on, only primary external storage counts: free blocks times block size, in
        // whole MB, must exceed 200, so exactly 200 MB fails; any exception gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                if ((((long) stat.getAvailableBlocks()) * ((long) stat.getBlockSize())) / 1048576 > 200) {
                    return memoryok;
                }
                {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }

        }

        // Older versions need SECONDARY_STORAGE set, otherwise the result is false; that volume
        // passes with more than 200,000,000 free bytes, and with less the primary-storage test
        // decides.
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null) {
            File testDir = new File(new StringBuilder(String.valueOf(System.getenv("SECONDARY_STORAGE"))).append("/VideoEditors").toString());

            File root = new File(System.getenv("SECONDARY_STORAGE"));
            if (root.getFreeSpace() <= 200000000) {
                try {
                    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    if ((((long) stat.getAvailableBlocks()) * ((long) stat.getBlockSize())) / 1048576 > 200) {
                        return memoryok;
                    }else
                    {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
            return memoryok;

        }

        return false;
    }

    /**
     * Picks the largest unit not above the value and shows exact powers without decimals: 1023
     * gives "1023 Byte", 1024 gives "1 KB", and 1536 gives "1.50 KB".
     */
    public String setBytes(long size_file) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size_file < 1024) {
            return size_file + " Byte";
        } else if (size_file < 1048576) {
            if (size_file == 1024) {
                return "1 KB";
            } else {
                return df.format((float) (size_file / 1024.0)) + " KB";
            }
        } else if (size_file < 1073741824) {
            if (size_file == 1048576) {
                return "1 MB";
            } else {
                return df.format((float) (size_file / 1048576.0)) + " MB";
            }
        } else {
            if (size_file == 1073741824) {
                return "1 GB";
            } else {
                return df.format((float) (size_file / 1073741824.0)) + " GB";
            }
        }
    }
}
