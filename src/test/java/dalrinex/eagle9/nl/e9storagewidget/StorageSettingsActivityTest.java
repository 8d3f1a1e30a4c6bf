/*
 * Drives the widget configuration screen. The screen must be started with a widget id, loads
 * stored settings into its controls, and on Save writes them back, redraws the widget and returns
 * RESULT_OK with the id. Further tests cover the interval step buttons and press-and-hold repeat,
 * the folder browser dialogs, the coupled warning and critical bars, the icon-set spinner, the
 * help dialog and the scroll hints. setUp creates one widget, whose id goes into every configure
 * intent and whose view Save redraws.
 */
package dalrinex.eagle9.nl.e9storagewidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import dalrinex.eagle9.nl.e9storagewidget.application.DalriNexProvider;
import dalrinex.eagle9.nl.e9storagewidget.ui.ScrollHintView;
import dalrinex.eagle9.nl.e9storagewidget.ui.StorageSettingsActivity;
import dalrinex.eagle9.nl.e9storagewidget.utilities.DalriNexSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageSettingsActivityTest {
    @Rule
    public TemporaryFolder folders = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(DalriNexSettings.PREFS_STORE, Context.MODE_PRIVATE);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgetId = widgets.createWidget(DalriNexProvider.class, R.layout.app_widget);
    }

    private StorageSettingsActivity open() {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup runs create, start and resume, so the controls are filled before the test touches
        // them.
        return Robolectric.buildActivity(StorageSettingsActivity.class, configure).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the work posted to the main thread, such as the provider's redraw after Save.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void finishesWithoutWidgetId() {
        // No EXTRA_APPWIDGET_ID is supplied, so the screen finishes straight away.
        Activity activity = Robolectric.buildActivity(StorageSettingsActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsSavedSettings() {
        // Every stored setting gets a non-default value, so each control's loading is checked on
        // its own.
        prefs.edit().putString(DalriNexSettings.STORAGE_INTERNAL, "/data")
                .putString(DalriNexSettings.STORAGE_EXTERNAL, "/sdcard")
                .putLong(DalriNexSettings.STORAGE_REFRESH, 120)
                .putBoolean(DalriNexSettings.STORAGE_USE_WATERMARK_COLORS, true)
                .putBoolean(DalriNexSettings.STORAGE_GRAPH_LOGARITHMIC, true)
                .putBoolean(DalriNexSettings.STORAGE_USE_NOTIFICATIONS, true)
                .putBoolean(DalriNexSettings.STORAGE_USE_NOTIFICATIONS_LED, true)
                .putString(DalriNexSettings.STORAGE_ICON_SET, "OUTLINE")
                .putInt(DalriNexSettings.STORAGE_WATERMARK_WARNING, 30)
                .putInt(DalriNexSettings.STORAGE_WATERMARK_CRITICAL, 10).commit();
        StorageSettingsActivity activity = open();
        assertEquals("/data", text(activity, R.id.editPath1));
        assertEquals("/sdcard", text(activity, R.id.editPath2));
        // The refresh interval is stored as a long and shown as plain digits.
        assertEquals("120", text(activity, R.id.etRefreshInterval));
        for (int id : new int[] { R.id.cbUseIconColors, R.id.cbUseLogScale, R.id.cbUseNotifications, R.id.cbUseLights }) {
            assertTrue(((CheckBox) activity.findViewById(id)).isChecked());
        }
        assertEquals("OUTLINE", ((Spinner) activity.findViewById(R.id.spnIconSet)).getSelectedItem());
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.sbWarning)).getProgress());
        assertEquals(10, ((SeekBar) activity.findViewById(R.id.sbCritical)).getProgress());
        assertEquals("Warning at 30%", text(activity, R.id.tvWarning));
        assertEquals("Critical at 10%", text(activity, R.id.tvCritical));
    }

    @Test
    public void saveStoresSettingsUpdatesWidgetAndReturnsOk() throws Exception {
        String path1 = folders.newFolder("one").getPath();
        String path2 = folders.newFolder("two").getPath();
        // The widget should show these figures once Save has redrawn it.
        ShadowStatFs.registerStats(path1, 100, 60, 60);
        ShadowStatFs.registerStats(path2, 100, 20, 20);
        StorageSettingsActivity activity = open();
        ((EditText) activity.findViewById(R.id.editPath1)).setText(path1);
        ((EditText) activity.findViewById(R.id.editPath2)).setText(path2);
        ((EditText) activity.findViewById(R.id.etRefreshInterval)).setText("90");
        // Clicks toggle the boxes from their unchecked defaults; the LED box is left alone.
        activity.findViewById(R.id.cbUseLogScale).performClick();
        activity.findViewById(R.id.cbUseNotifications).performClick();
        activity.findViewById(R.id.btnSave).performClick();
        // Idling lets the update sent by Save reach the provider before the widget is checked.
        idle();

        assertEquals(path1, prefs.getString(DalriNexSettings.STORAGE_INTERNAL, null));
        assertEquals(path2, prefs.getString(DalriNexSettings.STORAGE_EXTERNAL, null));
        assertEquals(90, prefs.getLong(DalriNexSettings.STORAGE_REFRESH, 0));
        assertTrue(prefs.getBoolean(DalriNexSettings.STORAGE_GRAPH_LOGARITHMIC, false));
        assertTrue(prefs.getBoolean(DalriNexSettings.STORAGE_USE_NOTIFICATIONS, false));
        // Untouched controls still write their values: LED stays off, the levels stay 15 and 5,
        // and the icon set stays NORMAL.
        assertFalse(prefs.getBoolean(DalriNexSettings.STORAGE_USE_NOTIFICATIONS_LED, true));
        assertEquals(15, prefs.getInt(DalriNexSettings.STORAGE_WATERMARK_WARNING, 0));
        assertEquals(5, prefs.getInt(DalriNexSettings.STORAGE_WATERMARK_CRITICAL, 0));
        assertEquals("NORMAL", prefs.getString(DalriNexSettings.STORAGE_ICON_SET, null));

        assertTrue(activity.isFinishing());
        // The result carries the widget id with RESULT_OK, as the widget host expects from a
        // configure activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        View widget = widgets.getViewFor(widgetId);
        assertEquals("60%", ((TextView) widget.findViewById(R.id.tvStorageLoc1)).getText().toString());
        assertEquals("20%", ((TextView) widget.findViewById(R.id.tvStorageLoc2)).getText().toString());
    }

    @Test
    public void saveKeepsTheOldIntervalWhenTheFieldHoldsNoNumber() {
        prefs.edit().putLong(DalriNexSettings.STORAGE_REFRESH, 40).commit();
        StorageSettingsActivity activity = open();
        ((EditText) activity.findViewById(R.id.etRefreshInterval)).setText("soon");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(40, prefs.getLong(DalriNexSettings.STORAGE_REFRESH, 0));
    }

    @Test
    public void unsavedChangesOutlastTheStorageInfoScreenAndAWidgetRefresh() {
        ActivityController<StorageSettingsActivity> controller = Robolectric.buildActivity(StorageSettingsActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
        StorageSettingsActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.editPath1)).setText("/typed");
        activity.findViewById(R.id.cbUseLogScale).performClick();
        activity.findViewById(R.id.btnStorageInfo).performClick();
        // Choosing path 1 here opens the storage browser, moving this screen to the background.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_path1_btn).performClick();
        controller.pause().stop();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, DalriNexProvider.class)));
        idle();
        // Unsaved edits must survive the pause, a provider refresh in between, and the return, and
        // then be written by Save.
        controller.restart().resume();

        assertEquals("/typed", text(activity, R.id.editPath1));
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("/typed", prefs.getString(DalriNexSettings.STORAGE_INTERNAL, null));
        assertTrue(prefs.getBoolean(DalriNexSettings.STORAGE_GRAPH_LOGARITHMIC, false));
    }

    @Test
    public void intervalButtonsStepByTenAndRepeatWhileHeld() {
        // Starting from 20: one step up gives 30, and three steps down give 20, 10 and then 10
        // again, so the value never goes below 10.
        prefs.edit().putLong(DalriNexSettings.STORAGE_REFRESH, 20).commit();
        StorageSettingsActivity activity = open();
        View inc = activity.findViewById(R.id.btnIntervalInc);
        View dec = activity.findViewById(R.id.btnIntervalDec);
        inc.performClick();
        assertEquals("30", text(activity, R.id.etRefreshInterval));
        dec.performClick();
        dec.performClick();
        dec.performClick();
        assertEquals("10", text(activity, R.id.etRefreshInterval));

        // A long press starts repeated steps; from 10, three steps of ten have landed within the
        // first 120 ms.
        inc.performLongClick();
        idle();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(120));
        assertEquals("40", text(activity, R.id.etRefreshInterval));
        // Releasing stops the repeat, so a further second leaves 40.
        release(inc);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("40", text(activity, R.id.etRefreshInterval));

        // Held for a second the value falls back to 10 and stays there at the floor.
        dec.performLongClick();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        release(dec);
        assertEquals("10", text(activity, R.id.etRefreshInterval));
    }

    private static void release(View button) {
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP touch is what ends the repeat; performLongClick alone sends no matching
        // release.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void browsePutsTheChosenFolderIntoThePath() throws Exception {
        File chosen = folders.newFolder("chosen");
        StorageSettingsActivity activity = open();
        // The browse button for path 2 opens a list of the entries in "/".
        activity.findViewById(R.id.btnDir2).performClick();
        // walk down from / to the chosen folder, one sub-folder at a time
        String[] parts = chosen.getAbsolutePath().substring(1).split("/");
        String path = "";
        for (int level = 0; level < parts.length; level++) {
            AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
            if (level == 0) {
                String[] expected = new File("/").list();
                // The first list has exactly one entry for each entry in the filesystem root.
                assertEquals(expected.length, list.getListView().getAdapter().getCount());
            }
            path += "/" + parts[level];
            // Clicking an entry opens a choice dialog whose message is that full path; the
            // negative button goes into the folder and the positive one accepts it.
            shadowOf(list).clickOnItem(indexOf(list, path));
            idle();
            AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(path, shadowOf(choice).getMessage().toString());
            int button = level == parts.length - 1 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
            choice.getButton(button).performClick();
            idle();
        }
        // Only the path whose browse button was used is filled in.
        assertEquals(chosen.getAbsolutePath(), text(activity, R.id.editPath2));
        assertEquals("", text(activity, R.id.editPath1));

        activity.findViewById(R.id.btnDir1).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button of the list dialog for path 1 closes it without changing anything.
        list.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(list.isShowing());
    }

    /**
     * List items are full paths, not bare names, so matching is on the whole path; an absent path
     * fails the test.
     */
    private static int indexOf(AlertDialog list, String item) {
        for (int i = 0; i < list.getListView().getAdapter().getCount(); i++) {
            if (item.equals(list.getListView().getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(item + " not listed");
    }

    @Test
    public void levelBarsPushEachOther() {
        StorageSettingsActivity activity = open();
        SeekBar warning = (SeekBar) activity.findViewById(R.id.sbWarning);
        SeekBar critical = (SeekBar) activity.findViewById(R.id.sbCritical);
        // Critical can never sit above warning: raising critical to 40 pushes warning up to 40,
        // and lowering warning to 25 pulls critical down to 25.
        critical.setProgress(40);
        assertEquals(40, warning.getProgress());
        assertEquals("Warning at 40%", text(activity, R.id.tvWarning));
        assertEquals("Critical at 40%", text(activity, R.id.tvCritical));
        warning.setProgress(25);
        assertEquals(25, critical.getProgress());
        assertEquals("Critical at 25%", text(activity, R.id.tvCritical));
        // Raising warning leaves critical where it is.
        warning.setProgress(60);
        assertEquals(25, critical.getProgress());
        assertEquals("Warning at 60%", text(activity, R.id.tvWarning));
    }

    @Test
    public void iconSetChoiceIsAppliedAndSaved() {
        StorageSettingsActivity activity = open();
        Spinner spinner = (Spinner) activity.findViewById(R.id.spnIconSet);
        // The spinner lists the three sets in this order, so position 1 is SKETCH.
        assertEquals(Arrays.asList("NORMAL", "SKETCH", "OUTLINE"), Arrays.asList(
                spinner.getAdapter().getItem(0), spinner.getAdapter().getItem(1), spinner.getAdapter().getItem(2)));
        spinner.setSelection(1);
        // The selection callback is posted, so idling is needed before the singleton shows SKETCH;
        // the change takes effect before Save is pressed.
        idle();
        assertEquals(DalriNexSettings.WidgetIconSetType.SKETCH,
                DalriNexSettings.getInstance(activity).getWidgetIconSetType());
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("SKETCH", prefs.getString(DalriNexSettings.STORAGE_ICON_SET, null));
    }

    @Test
    public void helpShowsTextAndRecordsEvent() {
        StorageSettingsActivity activity = open();
        activity.findViewById(R.id.btnHelp).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertEquals(app.getString(R.string.config_help_text), shadowOf(help).getMessage().toString());
        // Tracker log messages are joined so the hit can be found whatever log line holds it.
        String trackerLog = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            trackerLog += item.msg + "\n";
        }
        assertTrue(trackerLog, trackerLog.contains("screen=HELP hit={category=Help, action=Show, label=General}"));
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scrollHintsHideAtTheEnds() {
        StorageSettingsActivity activity = open();
        ScrollHintView top = (ScrollHintView) activity.findViewById(R.id.shTop);
        ScrollHintView bottom = (ScrollHintView) activity.findViewById(R.id.shBottom);
        View scroll = activity.findViewById(R.id.svSettings);
        // At the top only the bottom hint shows.
        assertFalse(arrowShows(top));
        assertTrue(arrowShows(bottom));

        scroll.scrollTo(0, 20);
        assertTrue(arrowShows(top));
        assertTrue(arrowShows(bottom));
        // An overshoot is clamped to the end, where only the top hint shows.
        scroll.scrollTo(0, 100000);
        assertTrue(arrowShows(top));
        assertFalse(arrowShows(bottom));
        scroll.scrollTo(0, 0);
        assertFalse(arrowShows(top));
        assertTrue(arrowShows(bottom));
    }

    private static boolean arrowShows(View hint) {
        // Draws the hint into a bitmap and treats a non-transparent centre pixel as the arrow
        // being drawn.
        Bitmap bitmap = Bitmap.createBitmap(hint.getWidth(), hint.getHeight(), Bitmap.Config.ARGB_8888);
        hint.draw(new Canvas(bitmap));
        return bitmap.getPixel(hint.getWidth() / 2, hint.getHeight() / 2) != 0;
    }
}
