/*
 * Two helpers: setBytes turns a byte count into a short size label in 1024-based units, and
 * checkMemory reports whether about 200 MB of storage is free.
 */
package com.video.inputgallary.gallery;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class MethodsClass {
    /**
     * For example, 1023 gives "1023 Byte" and 1536 gives 1536/1024 = 1.5, shown as "1.50 KB".
     * Exact powers give "1 KB", "1 MB" or "1 GB" without decimals. The pattern-built DecimalFormat
     * uses the default locale's decimal separator.
     */
    public String setBytes(long size_file) {
        java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");
        if (size_file < 1024) {
            return size_file + " Byte";
        } else if (size_file < 1048576) {
            if (size_file == 1024) {
                return "1 KB";
            } else {
                float kb = (float) (size_file / 1024.00);
                return df.format(kb) + " KB";
            }
        } else if (size_file < 1073741824) {
            if (size_file == 1048576) {
                return "1 MB";
            } else {
                float mb = (float) (size_file / 1048576.00);
                return df.format(mb) + " MB";
            }

        } else {
            if (size_file == 1073741824) {
                return "1 GB";
            } else {
                float gb = (float) (size_file / 1073741824.00);
                return df.format(gb) + " GB";
            }

        }

    }

    /*--- check memory function ---*/
    public boolean checkMemory(Context c) {
        boolean flagSizeCheck = false;
        // From KitKat on, the check uses primary external storage: block size × available blocks,
        // divided by 1 MiB. For example, 4096 × 60000 = 245,760,000 bytes, about 234 MB, which
        // returns true. The long casts keep the product from overflowing int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                long megabytesAvailable = ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks())
                        / (1024 * 1024);
                if (megabytesAvailable > 200) {
                    flagSizeCheck = true;
                } else {
                    flagSizeCheck = false;
                }
            } catch (Exception e) {
                flagSizeCheck = false;
            }
        } else {
            // Before KitKat, SECONDARY_STORAGE must be set, or the result is false without looking
            // at primary storage. The secondary threshold is 200,000,000 bytes; the fallback below
            // uses 200 MiB.
            if (System
                    .getenv("SECONDARY_STORAGE") != null) {
                File tempSecondaryfile = new File(
                        System.getenv("SECONDARY_STORAGE") + "/"
                                + "VideoEditors");
                long free = new File(
                        System.getenv("SECONDARY_STORAGE"))
                        .getFreeSpace();
                if (free > 200000000) {
                    flagSizeCheck = true;
                } else {
                    try {
                        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                        long megabytesAvailable = ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks())
                                / (1024 * 1024);
                        if (megabytesAvailable > 200) {
                            flagSizeCheck = true;
                        } else {
                            flagSizeCheck = false;
                        }
                    } catch (Exception e) {
                        flagSizeCheck = false;
                    }
                }
            } else {
                flagSizeCheck = false;
            }
        }

        return flagSizeCheck;
    }
}
