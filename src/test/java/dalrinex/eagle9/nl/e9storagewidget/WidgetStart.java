/*
 * Drives one widget end to end under Robolectric. The two folder paths are read first, and their
 * disk stats are registered with ShadowStatFs before any widget exists, so any StatFs lookup made
 * during the update finds them. A widget is then created, and the settings activity is started
 * with a configure intent that carries its id. The paths are typed in and saved, and the main
 * looper is drained. Only after that is the widget's view read back and printed.
 */
package dalrinex.eagle9.nl.e9storagewidget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import dalrinex.eagle9.nl.e9storagewidget.application.DalriNexProvider;
import dalrinex.eagle9.nl.e9storagewidget.ui.StorageSettingsActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the launcher and the device under Robolectric. It registers the real free
 * space of the folders -Dpath1 and -Dpath2 with ShadowStatFs, adds one widget, configures it
 * through StorageSettingsActivity and prints what the widget shows. Run it with
 * mvn test -Dtest=WidgetStart -Dpath1=/ -Dpath2=/tmp
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetStart {

    @Test
    public void start() {
        // Each property falls back to its default when not passed, so a bare run measures / and
        // /tmp.
        String path1 = System.getProperty("path1", "/");
        String path2 = System.getProperty("path2", "/tmp");
        registerFreeSpace(path1);
        registerFreeSpace(path2);

        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The returned id links the configure intent to the view fetched later by getViewFor.
        int widgetId = widgets.createWidget(DalriNexProvider.class, R.layout.app_widget);

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        StorageSettingsActivity settings =
                Robolectric.buildActivity(StorageSettingsActivity.class, configure).setup().get();
        ((EditText) settings.findViewById(R.id.editPath1)).setText(path1);
        ((EditText) settings.findViewById(R.id.editPath2)).setText(path2);
        settings.findViewById(R.id.btnSave).performClick();
        // Runs the work the save click posted to the main looper, so the view read below shows the
        // update rather than the freshly created layout.
        shadowOf(app.getMainLooper()).idle();

        View widget = widgets.getViewFor(widgetId);
        ProgressBar bar = (ProgressBar) widget.findViewById(R.id.pbStorage);
        ImageView icon = (ImageView) widget.findViewById(R.id.ivDalriNex);
        int iconId = shadowOf(icon.getDrawable()).getCreatedFromResId();
        System.out.println("Widget " + widgetId + ":");
        System.out.println("  " + path1 + ": " + ((TextView) widget.findViewById(R.id.tvStorageLoc1)).getText());
        System.out.println("  bar: " + bar.getProgress() + " of " + bar.getMax()
                + (bar.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        System.out.println("  " + path2 + ": " + ((TextView) widget.findViewById(R.id.tvStorageLoc2)).getText());
        System.out.println("  icon: " + app.getResources().getResourceEntryName(iconId));
    }

    /** The device's part: the folder's real blocks, as StatFs would report them. */
    private static void registerFreeSpace(String path) {
        File folder = new File(path);
        long block = ShadowStatFs.BLOCK_SIZE;
        // Byte counts become whole blocks, with any remainder dropped. With 4096-byte blocks, for
        // example, 100 GiB free registers as 26,214,400 blocks.
        ShadowStatFs.registerStats(path, (int) (folder.getTotalSpace() / block),
                (int) (folder.getFreeSpace() / block), (int) (folder.getUsableSpace() / block));
    }
}
