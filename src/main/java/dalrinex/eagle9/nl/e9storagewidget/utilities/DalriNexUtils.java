/*
 * Provides static helpers for the storage widget: the percentage of free space and the total size
 * of a volume read through StatFs, the on-disk size of a path read through fstat, byte counts
 * formatted as readable units, the screen size in pixels, and the parent of a path. The StatFs
 * helpers use the long getters on API 18 and newer and the older int getters below that. They
 * signal a null or missing path with -1.
 */
package dalrinex.eagle9.nl.e9storagewidget.utilities;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.StatFs;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;

public class DalriNexUtils {

    private static final String TAG = "E9S";

    /**
     * Logs every message at error level under the shared tag.
     */
    static public void Log(String out) {
        Log.e(TAG, out);
    }


    public static int getPercentFreeStorage(String storage_path, boolean use_availability) {

        // Stays -1 when the path is null, does not exist, or reports zero blocks.
        int free_percent = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            if (storage_path != null) {
                long disk_total, disk_free, disk_free_avail;
                File storage = new File(storage_path);
                if (storage.exists()) {
                    StatFs sdcard = new StatFs(storage_path);
                    disk_total = sdcard.getBlockCountLong();
                    disk_free = sdcard.getFreeBlocksLong();
                    disk_free_avail = sdcard.getAvailableBlocksLong();
                    if (disk_total != 0) {
                        // With use_availability set, only blocks usable by the app are counted,
                        // which excludes blocks reserved by the file system. Otherwise all free
                        // blocks are counted. For example, 250 available blocks out of 1000 gives
                        // (250*100)/1000 = 25, and integer division truncates 259 blocks to 25 as
                        // well.
                        if (use_availability) {
                            free_percent = (int) ((disk_free_avail * 100) / disk_total);
                        } else {
                            free_percent = (int) ((disk_free * 100) / disk_total);
                        }
                    }
                }

            }
        } else {
            if (storage_path != null) {
                int disk_total, disk_free, disk_free_avail;
                File storage = new File(storage_path);
                if (storage.exists()) {
                    StatFs sdcard = new StatFs(storage_path);
                    disk_total = sdcard.getBlockCount();
                    disk_free = sdcard.getFreeBlocks();
                    disk_free_avail = sdcard.getAvailableBlocks();
                    if (disk_total != 0) {
                        if (use_availability) {
                            free_percent = (disk_free_avail * 100) / disk_total;
                        } else {
                            free_percent = (disk_free * 100) / disk_total;
                        }
                    }
                }

            }
        }

        return free_percent;
    }

    public static long getTotalStorage(String storage_path) {
        long total_storage = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (storage_path != null) {
                long disk_total, block_size;
                File storage = new File(storage_path);
                if (storage.exists()) {
                    StatFs sdcard = new StatFs(storage_path);
                    disk_total = sdcard.getBlockCountLong();
                    block_size = sdcard.getBlockSizeLong();
                    // The result is the block count times the block size in bytes, for example
                    // 1000 blocks of 4096 bytes giving 4,096,000.
                    total_storage = disk_total * block_size;
                }

            }
        } else {
            if (storage_path != null) {
                long disk_total, block_size;
                File storage = new File(storage_path);
                if (storage.exists()) {
                    StatFs sdcard = new StatFs(storage_path);
                    disk_total = sdcard.getBlockCount();
                    block_size = sdcard.getBlockSize();
                    total_storage = disk_total * block_size;
                }

            }
        }

        return total_storage;
    }

    // Size taken by the given path according to fstat, 0 when unavailable
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static long getFStat(String folder_path) {

        // Stays 0 below Lollipop or when the path cannot be opened or examined.
        long bytes_used = 0;

        File folder = new File(folder_path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            StructStat st;
            try {

                FileDescriptor fd = Os.open(folder_path, OsConstants.O_RDONLY, 0);

                try {
                    st = Os.fstat(fd);
                    // The result is the product of the stat block count and the block-size field.
                    bytes_used = st.st_blocks * st.st_blksize;

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing runs even if fstat fails. An ErrnoException thrown by the close is
                    // caught by the outer handler.
                    Os.close(fd);
                }

            } catch (ErrnoException  ex) {
                // Only the open and close failures reach this handler. The File object is used
                // only to name the path in the log.
                DalriNexUtils.Log("EXCEPTION: ErrNo ecpeption: " + folder);
            }

        }
        return bytes_used;

    }



    public static String formatStorageSpace(long bytes) {
        final long bytes_in_kb = 1024;
        String size;
        long kbytes = bytes / bytes_in_kb;
        // Picks the largest unit with at least one whole unit. The GB value is built from whole
        // megabytes, so it has MB precision. For example, 1536 bytes gives "1.500 KB", 3221225472
        // gives "3.000 GB", and 512 gives "512 bytes". Negative input also prints as bytes.
        // String.format uses the default locale, so the decimal separator can vary.
        if (kbytes > 0) {
            long mbytes = kbytes / bytes_in_kb;
            if (mbytes > 0) {
                long gbytes = mbytes / bytes_in_kb;
                if (gbytes > 0) {
                    size = String.format("%.3f GB", (double) mbytes / bytes_in_kb);
                } else {
                    size = String.format("%.3f MB", (double) kbytes / bytes_in_kb);
                }
            } else {
                size = String.format("%.3f KB", (double) bytes / bytes_in_kb);
            }

        } else {
            size = String.format("%d bytes", bytes);
        }
        return size;
    }

    public static Point getScreenSize(Context context)  {

        // The dimensions come from the resources' display metrics, in pixels.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        return new Point(width,height);

    }


    static public String getParentDirPath(String parent) {

        // A trailing separator is skipped by starting the search one character earlier. For
        // example, "/a/b/c/" and "/a/b/c" both give "/a/b", and "/a" gives "". A path with no
        // separator makes lastIndexOf return -1, so substring throws
        // StringIndexOutOfBoundsException.
        if (parent.endsWith(File.separator)) {
            parent = parent.substring(0, parent.lastIndexOf(File.separatorChar, parent.length() - 2));
        } else {
            parent = parent.substring(0, parent.lastIndexOf(File.separatorChar, parent.length() - 1));
        }

        return parent;

    }


}
