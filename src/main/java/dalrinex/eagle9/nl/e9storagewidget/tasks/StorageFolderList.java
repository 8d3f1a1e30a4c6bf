/*
 * Sizes each immediate subfolder of a root folder off the main thread and hands the sorted list to
 * a callback. onPreExecute shows a blocking progress dialog. doInBackground walks the tree with
 * plain File listings. onPostExecute closes the dialog and passes the list, the byte total and the
 * file total to the IStorageFolderList callback. The two walking helpers share allFolderList as a
 * queue of pending folders and both add into total_files, so they must run on one thread, one task
 * at a time.
 */
package dalrinex.eagle9.nl.e9storagewidget.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import dalrinex.eagle9.nl.e9storagewidget.data.StorageFolderInfo;
import dalrinex.eagle9.nl.e9storagewidget.interfaces.IStorageFolderList;

public class StorageFolderList extends AsyncTask<String, Void, Void> {

    ProgressDialog dialog;

    Context context;
    private IStorageFolderList folderListCallback;
    /**
     * Holds a copy of the root's direct subfolders; the scan loop walks this copy because the
     * helpers clear and refill allFolderList.
     */
    private List<String> currentLevelFolderList;
    private List<String> allFolderList;
    private List<StorageFolderInfo> resultList;
    private long total_size;
    private long total_files;

    public StorageFolderList(Context context, IStorageFolderList folderListCallback) {
        this.folderListCallback = folderListCallback;
        this.context = context;
        currentLevelFolderList = new ArrayList<String>();
        allFolderList = new ArrayList<String>();
        resultList = new ArrayList<StorageFolderInfo>();
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitle("Calculating...");
        dialog.show();
    }

    /**
     * For a screen that is being destroyed: closes the progress dialog and drops the result.
     */
    public void cancelWithDialog() {
        cancel(true);
        if (dialog != null)
            dialog.dismiss();
    }

    protected Void doInBackground(String... params) {

        resultList.clear();
        if (params.length > 0) {
            String root = params[0];
            // Counts only the files lying directly in root and queues its subfolders; their
            // contents are added folder by folder below, so total_size ends up covering the whole
            // tree.
            total_size = calcUsedSpaceInFolder(root);

            // The copy is needed because calcUsedSpaceInSubFolders clears allFolderList, so
            // looping over it directly would change the list in the middle of the loop.
            currentLevelFolderList.addAll(allFolderList);
            for (String folder : currentLevelFolderList) {

                long folder_size = calcUsedSpaceInSubFolders(folder);
                resultList.add(new StorageFolderInfo(folder,folder_size));
                total_size += folder_size;
            }

        }

        Collections.sort(resultList, new Comparator<StorageFolderInfo>() {
            @Override
            public int compare(StorageFolderInfo lhs, StorageFolderInfo rhs) {

                // Compares whole KiB, largest first: 5000 bytes gives 4 and 3000 gives 2, so 2 - 4
                // = -2 puts the 5000-byte folder first. Folders within the same KiB compare equal
                // and keep their order.
                int lhs_size = (int)(lhs.size / 1024);
                int rhs_size = (int)(rhs.size /1024);
                return rhs_size - lhs_size;
            }
        });
        return null;
    }

    @Override
    protected void onPostExecute(Void voids) {

        if (dialog != null)
            dialog.dismiss();

        if (resultList != null) {
            folderListCallback.updateFolderlist(resultList, total_size, total_files);
        }
    }

    /**
     * Sums the lengths of the regular files directly inside folder_name and counts each one into
     * total_files. Every other entry is queued as a path, so "/sdcard" and "DCIM" give
     * "/sdcard/DCIM". When listFiles returns null, the result is 0 and nothing is queued.
     */
    private long calcUsedSpaceInFolder(String folder_name) {
        long used_space = 0;
        File folder = new File(folder_name);
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    used_space += file.length();
                    total_files++;
                } else {
                    allFolderList.add(folder_name + File.separator + file.getName());
                }
            }
        }
        return used_space;
    }

    /**
     * Totals one folder breadth first. Each pass snapshots the queue, clears it, then lists every
     * folder in the snapshot, which queues the next level. The loop stops at the first pass that
     * finds no subfolders.
     */
    private long calcUsedSpaceInSubFolders(String folder_name) {

        allFolderList.clear();
        long total_space = calcUsedSpaceInFolder(folder_name);
        while (!allFolderList.isEmpty()) {
            String[] these_folders = allFolderList.toArray(new String[allFolderList.size()]);
            allFolderList.clear();

            for (String folder : these_folders) {
                total_space += calcUsedSpaceInFolder(folder);
            }
        }
        return total_space;
    }
}
