/*
 * Plain holder for one folder row: a name, a size shown through formatStorageSpace, and a progress
 * percent; the two-argument constructor leaves progress at 0 until setProgress.
 */
package dalrinex.eagle9.nl.e9storagewidget.data;

public class StorageFolderInfo {
    public String name;
    public long size;
    public int progress;

    public StorageFolderInfo(String folder, long size) {
        this.name = folder;
        this.size = size;
    }

    public StorageFolderInfo(String folder, long size, int perc) {
        this.name = folder;
        this.size = size;
        this.progress = perc;
    }

    public void setProgress(int perc) {
        this.progress = perc;
    }
}
