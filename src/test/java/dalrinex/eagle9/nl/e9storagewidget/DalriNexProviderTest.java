/*
 * Drives the widget provider through real broadcasts and checks what it draws into widget views,
 * which notifications it posts, how it reschedules itself and what it does when disabled. Each
 * test writes settings into the shared preferences store, fakes free space per path with
 * ShadowStatFs, and creates widgets through the shadow AppWidgetManager. It then sends a broadcast
 * and idles the main looper so the provider's work finishes before the assertions run. setUp
 * points the two storage slots at fresh temporary folders, so stats can be registered for each
 * path separately.
 */
package dalrinex.eagle9.nl.e9storagewidget;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.util.Printer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import dalrinex.eagle9.nl.e9storagewidget.application.DalriNexProvider;
import dalrinex.eagle9.nl.e9storagewidget.ui.StorageSettingsActivity;
import dalrinex.eagle9.nl.e9storagewidget.utilities.DalriNexSettings;
import dalrinex.eagle9.nl.e9storagewidget.utilities.DalriNexUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DalriNexProviderTest {
    /**
     * Gives every test its own real directories on disk, so the configured paths exist.
     */
    @Rule
    public TemporaryFolder folders = new TemporaryFolder();

    private Application app;
    private ShadowAppWidgetManager widgets;
    private ShadowNotificationManager notifications;
    private SharedPreferences prefs;
    private String path1, path2;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        prefs = app.getSharedPreferences(DalriNexSettings.PREFS_STORE, Context.MODE_PRIVATE);
        path1 = folders.newFolder("one").getPath();
        path2 = folders.newFolder("two").getPath();
        // Both storage paths are saved before any widget exists, so the first update already reads
        // them.
        prefs.edit().putString(DalriNexSettings.STORAGE_INTERNAL, path1)
                .putString(DalriNexSettings.STORAGE_EXTERNAL, path2).commit();
    }

    /**
     * Registers 100 total blocks with `percent` of them free and available, so the free share is
     * exactly `percent`: 25 gives 25 of 100 blocks, shown as "25%".
     */
    private void freeShare(String path, int percent) {
        ShadowStatFs.registerStats(path, 100, percent, percent);
    }

    /**
     * Each call inflates the widget layout and returns a new, distinct widget id.
     */
    private int addWidget() {
        return widgets.createWidget(DalriNexProvider.class, R.layout.app_widget);
    }

    /**
     * The intent names the provider component explicitly and carries the target ids. Idling the
     * main looper afterwards delivers the broadcast and any work it posts before the caller
     * asserts.
     */
    private void broadcast(String action, int... ids) {
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, DalriNexProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        shadowOf(app.getMainLooper()).idle();
    }

    private String text(int widgetId, int viewId) {
        // Reads from the view the shadow manager built from the provider's most recent RemoteViews
        // for that widget.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private ProgressBar bar(int widgetId) {
        return (ProgressBar) widgets.getViewFor(widgetId).findViewById(R.id.pbStorage);
    }

    private int icon(int widgetId) {
        ImageView view = (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.ivDalriNex);
        // Returns the resource id the drawable was made from, so tests compare against R.drawable
        // constants rather than pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void updateShowsFreeSpaceOnEveryWidget() {
        freeShare(path1, 25);
        freeShare(path2, 70);
        int first = addWidget();
        int second = addWidget();
        // A single update broadcast that carries both ids must redraw both widgets.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, first, second);
        for (int id : new int[] { first, second }) {
            assertEquals("25%", text(id, R.id.tvStorageLoc1));
            // With the linear scale the bar's progress equals the free percentage on a 0..100
            // range.
            assertEquals(25, bar(id).getProgress());
            assertEquals(100, bar(id).getMax());
            assertEquals(View.VISIBLE, bar(id).getVisibility());
            assertEquals("70%", text(id, R.id.tvStorageLoc2));
        }
    }

    @Test
    public void emptyOrMissingPathShowsDashes() {
        // An empty internal path and a folder that does not exist should both render as unknown.
        prefs.edit().putString(DalriNexSettings.STORAGE_INTERNAL, "")
                .putString(DalriNexSettings.STORAGE_EXTERNAL, path2 + "/missing").commit();
        int id = addWidget();
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
        assertEquals("---", text(id, R.id.tvStorageLoc1));
        // The bar is hidden with INVISIBLE, not GONE, so the layout keeps its space.
        assertEquals(View.INVISIBLE, bar(id).getVisibility());
        assertEquals("---", text(id, R.id.tvStorageLoc2));
        // Zero blocks (no figures for the path) counts as missing too
        assertEquals(-1, DalriNexUtils.getPercentFreeStorage(path1, true));
        // A null path is also reported as -1 instead of throwing.
        assertEquals(-1, DalriNexUtils.getPercentFreeStorage(null, true));
    }

    @Test
    public void logScaleStretchesTheBar() {
        prefs.edit().putBoolean(DalriNexSettings.STORAGE_GRAPH_LOGARITHMIC, true).commit();
        int id = addWidget();
        // Pairs of free percent and expected bar progress under the log scale: 9% already fills
        // half the bar, while 0 and 99 map to the ends. The text above the bar still shows the raw
        // percentage.
        int[][] percentToBar = { { 9, 50 }, { 0, 0 }, { 99, 100 } };
        for (int[] pair : percentToBar) {
            freeShare(path1, pair[0]);
            broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
            assertEquals(pair[0] + "%", text(id, R.id.tvStorageLoc1));
            assertEquals(pair[1], bar(id).getProgress());
        }
    }

    @Test
    public void watermarkIconFollowsTheLevels() {
        prefs.edit().putBoolean(DalriNexSettings.STORAGE_USE_WATERMARK_COLORS, true)
                .putString(DalriNexSettings.STORAGE_ICON_SET, "SKETCH").commit();
        int id = addWidget();
        // default levels: warning 15, critical 5
        int[][] percentToIcon = { { 3, R.drawable.sd_icon_sketch_red },
                { 10, R.drawable.sd_icon_sketch_yellow }, { 15, R.drawable.sd_icon_sketch_grey } };
        // With the default levels, 3 is below critical 5 and turns red, 10 is below warning 15 and
        // turns yellow, and 15 equals the warning level and stays grey, so a value equal to a
        // level does not trigger it.
        for (int[] pair : percentToIcon) {
            freeShare(path1, pair[0]);
            broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
            assertEquals(pair[1], icon(id));
        }
        // critical is tested before warning, so it wins when set above it
        prefs.edit().putInt(DalriNexSettings.STORAGE_WATERMARK_WARNING, 10)
                .putInt(DalriNexSettings.STORAGE_WATERMARK_CRITICAL, 20).commit();
        // The free share is still 15 from the loop's last pass, which is below critical 20 even
        // though it is above warning 10, so red wins.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
        assertEquals(R.drawable.sd_icon_sketch_red, icon(id));
        // without watermark colours the set's grey icon stays
        prefs.edit().putBoolean(DalriNexSettings.STORAGE_USE_WATERMARK_COLORS, false)
                .putString(DalriNexSettings.STORAGE_ICON_SET, "OUTLINE").commit();
        // With watermark colours off, the icon is the chosen set's grey one whatever the free
        // share.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
        assertEquals(R.drawable.sd_icon_outline_grey, icon(id));
    }

    @Test
    public void notificationStaysWhileLowAndGoesWhenFine() {
        prefs.edit().putBoolean(DalriNexSettings.STORAGE_USE_NOTIFICATIONS, true)
                .putBoolean(DalriNexSettings.STORAGE_USE_NOTIFICATIONS_LED, true).commit();
        // 3% free is below the default critical level of 5, so the update should post a critical
        // notification.
        freeShare(path1, 3);
        int id = addWidget();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // the broadcast Save sends
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
        // The low-space notification uses id 1, which is also the id the later checks read to see
        // it removed.
        Notification notification = notifications.getNotification(1);
        assertEquals("Critical", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Free storage is below 3%", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Opaque red LED colour, set because the LED option is on.
        assertEquals(0xFFFF0000, notification.ledARGB);

        freeShare(path1, 50);
        // Once free space is back at 50% the next update removes the standing notification.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void warningNotificationIsCancelledWhenNotificationsAreOff() {
        prefs.edit().putBoolean(DalriNexSettings.STORAGE_USE_NOTIFICATIONS, true).commit();
        freeShare(path1, 10);
        int id = addWidget();
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
        Notification notification = notifications.getNotification(1);
        assertEquals("Warning", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The LED option was left off here, so no LED colour is set.
        assertEquals(0, notification.ledARGB);

        prefs.edit().putBoolean(DalriNexSettings.STORAGE_USE_NOTIFICATIONS, false).commit();
        // Turning notifications off cancels the one already showing instead of leaving it in
        // place.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void tapOpensSettingsForThatWidget() {
        // A first widget is added but not clicked, so the intent must carry the clicked widget's
        // own id rather than the first id issued.
        addWidget();
        int id = addWidget();
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
        widgets.getViewFor(id).findViewById(R.id.ivDalriNex).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StorageSettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, started.getAction());
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void refreshesEveryIntervalAndOnOptionsChanged() {
        // The interval is stored in seconds, which the idle durations below rely on.
        prefs.edit().putLong(DalriNexSettings.STORAGE_REFRESH, 30).commit();
        freeShare(path1, 40);
        int id = addWidget();
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
        assertEquals("40%", text(id, R.id.tvStorageLoc1));

        freeShare(path1, 41);
        // 29 seconds is not enough; the redraw lands at 30, and a further 30 seconds brings
        // another, which shows the refresh repeats.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals("40%", text(id, R.id.tvStorageLoc1));
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("41%", text(id, R.id.tvStorageLoc1));
        freeShare(path1, 42);
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("42%", text(id, R.id.tvStorageLoc1));

        freeShare(path1, 43);
        // An options-changed broadcast redraws at once without waiting for the interval.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, id);
        assertEquals("43%", text(id, R.id.tvStorageLoc1));
    }

    @Test
    public void repeatedUpdatesLeaveOneRefreshLoop() {
        int id = addWidget();
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
        final int[] pending = { 0 };
        // The dump prints one line per queued message; counting lines that name the provider class
        // shows that two updates leave one pending refresh, not two.
        Looper.getMainLooper().dump(new Printer() {
            @Override
            public void println(String line) {
                if (line.contains(DalriNexProvider.class.getName())) {
                    pending[0]++;
                }
            }
        }, "");
        assertEquals(1, pending[0]);
    }

    @Test
    public void disablingEndsTheProcess() {
        // No ids are needed for the disable action; ShadowProcess records that the provider killed
        // its own process.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
