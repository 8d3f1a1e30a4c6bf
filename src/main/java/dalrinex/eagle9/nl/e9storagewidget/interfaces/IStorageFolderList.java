package dalrinex.eagle9.nl.e9storagewidget.interfaces;

import java.util.List;

import dalrinex.eagle9.nl.e9storagewidget.data.StorageFolderInfo;

/**
 * Callback that receives a folder list together with total and free space.
 */
public interface IStorageFolderList {
    void updateFolderlist(List<StorageFolderInfo> folderlist, long totalSpace, long freeSpace);
}
