package dalrinex.eagle9.nl.e9storagewidget.interfaces;

import java.util.List;

import dalrinex.eagle9.nl.e9storagewidget.data.StorageFolderInfo;

/**
 * Callback that receives a folder list together with its total size and file count.
 */
public interface IStorageFolderList {
    void updateFolderlist(List<StorageFolderInfo> folderlist, long totalSize, long totalFiles);
}
