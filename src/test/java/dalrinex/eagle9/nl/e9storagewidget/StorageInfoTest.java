/*
 * Exercises the storage browser: the dialog that picks one of the two configured paths, the
 * folder-size scan that runs behind a "Calculating..." dialog, moving into a sub-folder and back
 * out, a rotation during a scan, the cap on listed folders, and two formatting helpers. setUp
 * builds a fixed tree under a temporary folder so every size is known in advance: 100 bytes at the
 * root, 8000 under big, 2000 under small and nothing in empty, 10100 bytes in 4 files.
 */
package dalrinex.eagle9.nl.e9storagewidget;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import dalrinex.eagle9.nl.e9storagewidget.ui.StorageInfoActivity;
import dalrinex.eagle9.nl.e9storagewidget.ui.StorageInfoPathSelectDialog;
import dalrinex.eagle9.nl.e9storagewidget.ui.StorageSettingsActivity;
import dalrinex.eagle9.nl.e9storagewidget.utilities.DalriNexSettings;
import dalrinex.eagle9.nl.e9storagewidget.utilities.DalriNexUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageInfoTest {
    @Rule
    public TemporaryFolder folders = new TemporaryFolder();

    private Application app;
    private String root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        root = folders.getRoot().getPath();
        // The root holds one file directly; it counts toward the root's total but gets no row,
        // since only folders are listed.
        file("a.txt", 100);
        file("big/x", 5000);
        file("big/sub/deep/y", 3000);
        file("small/z", 2000);
        new File(root, "empty").mkdir();
    }

    /**
     * Writes exactly `bytes` zero bytes, creating parent folders first, so folder sizes are exact.
     */
    private void file(String name, int bytes) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }

    /**
     * Opens the browser on `path` through the STORAGE_PATH extra and returns only after the scan
     * has finished.
     */
    private StorageInfoActivity browse(String path) throws Exception {
        StorageInfoActivity activity = Robolectric.buildActivity(StorageInfoActivity.class,
                new Intent(app, StorageInfoActivity.class).putExtra("STORAGE_PATH", path)).setup().get();
        waitForScan();
        return activity;
    }

    /** The scan runs on a background thread behind the "Calculating..." dialog. */
    private static void waitForScan() throws Exception {
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Calculating...", shadowOf(progress).getTitle().toString());
        // A 20-second deadline makes a stuck scan fail the test instead of hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (progress.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            // Sleeping lets the background thread progress, and idling delivers its posted results
            // to the main thread, which closes the dialog.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position) {
        // Each call builds a fresh row view from the adapter, so it reflects the adapter's data
        // rather than any view on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tvInfoList)).getText().toString();
    }

    private static int barWidth(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The left backdrop's width is the row's size bar, set in pixels from the folder's share
        // of the total.
        return row.findViewById(R.id.progress_backdrop_left).getLayoutParams().width;
    }

    @Test
    public void pathDialogShowsBothBarsAndOpensTheChosenPath() {
        String path1 = new File(root, "big").getPath();
        String path2 = new File(root, "small").getPath();
        // 30% and 80% free, read back as the two bars in the path dialog.
        ShadowStatFs.registerStats(path1, 100, 30, 30);
        ShadowStatFs.registerStats(path2, 100, 80, 80);
        app.getSharedPreferences(DalriNexSettings.PREFS_STORE, Context.MODE_PRIVATE).edit()
                .putString(DalriNexSettings.STORAGE_INTERNAL, path1)
                .putString(DalriNexSettings.STORAGE_EXTERNAL, path2).commit();
        // The settings screen is launched with a widget id, which it needs in order to stay open.
        StorageSettingsActivity settings = Robolectric.buildActivity(StorageSettingsActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();

        String[] expected = { path1, path2 };
        int[] buttons = { R.id.dialog_select_path1_btn, R.id.dialog_select_path2_btn };
        // The dialog closes when a path is chosen, so each pass reopens it before pressing the
        // next button.
        for (int i = 0; i < 2; i++) {
            settings.findViewById(R.id.btnStorageInfo).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof StorageInfoPathSelectDialog);
            assertEquals(30, ((ProgressBar) dialog.findViewById(R.id.pbInfo1)).getProgress());
            assertEquals(80, ((ProgressBar) dialog.findViewById(R.id.pbInfo2)).getProgress());
            dialog.findViewById(buttons[i]).performClick();
            assertFalse(dialog.isShowing());
            Intent started = shadowOf(settings).getNextStartedActivity();
            assertEquals(StorageInfoActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(expected[i], started.getStringExtra("STORAGE_PATH"));
        }
    }

    @Test
    public void listsSubfoldersLargestFirstWithTotals() throws Exception {
        StorageInfoActivity activity = browse(root);
        assertEquals(root, text(activity, R.id.tvStorageInfoTitle));
        // 10100 bytes / 1024 = 9.863 KB, and all 4 files count, including deep ones and the root
        // file.
        assertEquals("9.863 KB in 4 files.", text(activity, R.id.tvStorageInfoSubTitle));
        ListView list = (ListView) activity.findViewById(R.id.lvInfo);
        assertEquals(3, list.getAdapter().getCount());
        // Rows are sorted largest first: big is 8000 / 1024 = 7.813 KB and small is 2000 / 1024 =
        // 1.953 KB.
        assertEquals(root + "/big (7.813 KB)", row(list, 0));
        assertEquals(root + "/small (1.953 KB)", row(list, 1));
        assertEquals(root + "/empty (0 bytes)", row(list, 2));
        int screenWidth = DalriNexUtils.getScreenSize(activity).x;
        // Bar widths use each folder's share of the whole total, truncated: big is 8000 / 10100 =
        // 79.2%, so 79, and small is 19.8%, so 19.
        assertEquals(screenWidth * 79 / 100, barWidth(list, 0));
        assertEquals(screenWidth * 19 / 100, barWidth(list, 1));
        assertEquals(0, barWidth(list, 2));
    }

    @Test
    public void rowDescendsAndBackReturnsToParentThenLeaves() throws Exception {
        StorageInfoActivity activity = browse(root);
        ListView list = (ListView) activity.findViewById(R.id.lvInfo);
        // Clicking the big row starts a new scan of that folder behind a new progress dialog.
        shadowOf(list).performItemClick(0);
        waitForScan();
        assertEquals(root + "/big", text(activity, R.id.tvStorageInfoTitle));
        assertEquals("7.813 KB in 2 files.", text(activity, R.id.tvStorageInfoSubTitle));
        // big holds one file and one folder directly, but its total of 2 files includes the file
        // deep inside sub; sub is 3000 / 1024 = 2.930 KB.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(root + "/big/sub (2.930 KB)", row(list, 0));

        // Back from a sub-folder rescans the parent instead of leaving.
        activity.onBackPressed();
        waitForScan();
        assertEquals(root, text(activity, R.id.tvStorageInfoTitle));
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(activity.isFinishing());

        // At the path the screen was opened with, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensWithoutAPathAndScansNothing() {
        // Without a STORAGE_PATH extra the title stays empty and no scan dialog is shown.
        StorageInfoActivity activity = Robolectric.buildActivity(StorageInfoActivity.class).setup().get();
        assertEquals("", text(activity, R.id.tvStorageInfoTitle));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rotatingMidScanClosesTheOldDialogAndScansAgain() {
        // The paused executor holds the scan's background work, so the scan is still pending when
        // the activity is recreated.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<StorageInfoActivity> controller = Robolectric.buildActivity(StorageInfoActivity.class,
                new Intent(app, StorageInfoActivity.class).putExtra("STORAGE_PATH", root)).setup();
        StorageInfoActivity first = controller.get();
        Dialog firstDialog = ShadowDialog.getLatestDialog();
        assertTrue(firstDialog.isShowing());
        // Recreating the activity dismisses the first activity's progress dialog.
        controller.recreate();
        assertFalse(firstDialog.isShowing());

        // Running every held task and idling lets the scans finish; the old activity's list never
        // gets an adapter while the new one shows the 3 folders.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ListView) first.findViewById(R.id.lvInfo)).getAdapter());
        assertEquals(3, ((ListView) controller.get().findViewById(R.id.lvInfo)).getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void keepsTheFiftyLargestFolders() throws Exception {
        // 55 folders f1..f55, each holding i KB, so f55 is the largest.
        for (int i = 1; i <= 55; i++) {
            file("many/f" + i + "/data", i * 1024);
        }
        StorageInfoActivity activity = browse(root + "/many");
        ListView list = (ListView) activity.findViewById(R.id.lvInfo);
        // Only MAX_FOLDERS_IN_INFO_LIST rows are kept; with f55 first and f6 at position 49, the
        // five smallest (f1..f5) are dropped.
        assertEquals(DalriNexSettings.MAX_FOLDERS_IN_INFO_LIST, list.getAdapter().getCount());
        assertEquals(root + "/many/f55 (55.000 KB)", row(list, 0));
        assertEquals(root + "/many/f6 (6.000 KB)", row(list, 49));
    }

    @Test
    public void parentPathAndSizeText() {
        // The last segment is removed and a trailing slash is ignored; a top-level path has an
        // empty parent.
        assertEquals("/a", DalriNexUtils.getParentDirPath("/a/b"));
        assertEquals("/a", DalriNexUtils.getParentDirPath("/a/b/"));
        assertEquals("", DalriNexUtils.getParentDirPath("/a"));

        // Below 1024 the count is shown as plain bytes; above it, binary units with three
        // decimals, such as 1536 / 1024 = 1.500 KB and 5242880 = 5 × 1024² = 5.000 MB.
        assertEquals("1023 bytes", DalriNexUtils.formatStorageSpace(1023));
        assertEquals("1.500 KB", DalriNexUtils.formatStorageSpace(1536));
        assertEquals("5.000 MB", DalriNexUtils.formatStorageSpace(5242880));
        // 3584 × 1024 × 1024 = 3758096384 is above Integer.MAX_VALUE, so the product must be
        // computed as a long.
        assertEquals("3.500 GB", DalriNexUtils.formatStorageSpace(3584L * 1024 * 1024));
    }
}
