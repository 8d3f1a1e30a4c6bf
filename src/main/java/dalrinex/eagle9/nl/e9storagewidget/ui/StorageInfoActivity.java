/*
 * Lists folder sizes under a storage path passed in the intent and lets the user browse down into
 * folders and back up. Every navigation sets currentPath and starts a fresh StorageFolderList
 * scan. That scan calls updateFolderlist, which fills the list, the title and the summary line.
 * path_level counts how far the user has gone down, so Back leaves the screen only at the starting
 * folder.
 */
package dalrinex.eagle9.nl.e9storagewidget.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import dalrinex.eagle9.nl.e9storagewidget.R;
import dalrinex.eagle9.nl.e9storagewidget.adapters.StorageListArrayAdapter;
import dalrinex.eagle9.nl.e9storagewidget.data.StorageFolderInfo;
import dalrinex.eagle9.nl.e9storagewidget.interfaces.IStorageFolderList;
import dalrinex.eagle9.nl.e9storagewidget.tasks.StorageFolderList;
import dalrinex.eagle9.nl.e9storagewidget.utilities.DalriNexSettings;
import dalrinex.eagle9.nl.e9storagewidget.utilities.DalriNexUtils;

public class StorageInfoActivity extends Activity implements IStorageFolderList {
    private ArrayList<StorageFolderInfo> folderList;
    private ListView mInfoListView;
    private TextView mTitle;
    private TextView mSubTitle;
    // Stays empty when the intent carries no extras, so no scan is started.
    private String mRoot = "";
    /**
     * Depth below mRoot; item taps raise it and Back lowers it.
     */
    private int path_level = 0;
    private String currentPath;
    /**
     * Holds only the most recent scan; earlier scans are not tracked.
     */
    private StorageFolderList listFolder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_info);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mRoot = extras.getString(DalriNexSettings.STORAGE_PATH, "");
        }

        mTitle = (TextView) findViewById(R.id.tvStorageInfoTitle);
        mSubTitle = (TextView) findViewById(R.id.tvStorageInfoSubTitle);
        mInfoListView = (ListView) findViewById(R.id.lvInfo);
        mInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entry names are the full paths built by the scan, so they can be scanned
                // directly.
                StorageFolderInfo info = folderList.get(position);
                mTitle.setText(info.name);
                mSubTitle.setText("");
                path_level++;
                getFolderList(info.name);
            }
        });

        folderList = new ArrayList<StorageFolderInfo>();
        if (!mRoot.isEmpty()) {
            mTitle.setText(mRoot);
            getFolderList(mRoot);
        }
    }

    @Override
    protected void onDestroy() {
        // A scan still running when the screen goes (on a rotation, say) closes its dialog now and
        // no longer reports to this screen.
        if (listFolder != null) {
            listFolder.cancelWithDialog();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (path_level == 0) {
            super.onBackPressed();
        } else {
            // currentPath is the folder last requested, so its parent is one level up.
            String parent_path = DalriNexUtils.getParentDirPath(currentPath);
            mTitle.setText(parent_path);
            mSubTitle.setText("");
            path_level--;
            getFolderList(parent_path);
        }
    }

    @Override
    public void updateFolderlist(List<StorageFolderInfo> resultList, long total_size, long total_files) {

        folderList.clear();
        int progress = 0;
        int index = 0;
        // The root's total storage is only logged and plays no part in the percentages below.
        long total = DalriNexUtils.getTotalStorage(mRoot);
        DalriNexUtils.Log("total:"+total);
        // Keeps at most MAX_FOLDERS_IN_INFO_LIST entries from the list, which the scan has already
        // sorted largest first.
        for (index = 0; index < DalriNexSettings.MAX_FOLDERS_IN_INFO_LIST; index++) {
            if (index < resultList.size()) {
                // Gives each folder's percent of the scanned total, multiplying before dividing to
                // keep integer precision: 250 of 1000 bytes gives 25. A zero total gives 0 instead
                // of dividing by zero.
                progress = total_size > 0 ? (int) ((resultList.get(index).size * 100) / total_size) : 0;
                folderList.add(new StorageFolderInfo(resultList.get(index).name, resultList.get(index).size, progress));
            } else {
                break;
            }
        }

        mInfoListView.setAdapter(new StorageListArrayAdapter(this, R.layout.list_info_folder_item, folderList));

        // Once results arrive, the title is set back to the scanned folder.
        mTitle.setText(currentPath);
        mSubTitle.setText(DalriNexUtils.formatStorageSpace(total_size) + " in " + total_files + " files.");
    }

    private void getFolderList(String path) {
        currentPath = path;
        listFolder = new StorageFolderList(this, this);
        listFolder.execute(path);
    }
}
