/*
 * Keeps home-screen widgets showing the free-storage percentage of two configured paths, colours
 * an icon by warning and critical levels, and raises or clears a notification. onUpdate records
 * the context and manager, draws every widget through updateWidget and starts a repeating loop on
 * the static handler, while onReceive redraws on update and options-changed broadcasts. Settings
 * are fetched lazily by checkSettings and reloaded from preferences on every draw. Tapping the
 * icon opens the settings activity for that widget id, and removing the last widget ends the
 * process.
 */
package dalrinex.eagle9.nl.e9storagewidget.application;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import dalrinex.eagle9.nl.e9storagewidget.R;
import dalrinex.eagle9.nl.e9storagewidget.ui.StorageSettingsActivity;
import dalrinex.eagle9.nl.e9storagewidget.utilities.DalriNexSettings;
import dalrinex.eagle9.nl.e9storagewidget.utilities.DalriNexUtils;

public class DalriNexProvider extends AppWidgetProvider {
    private static final String ACTION_WIDGET_CONTROL = "dalrinex.eagle9.nl.e9storagewidget.WIDGET_CONTROL";

    private AppWidgetManager mAppWidgetManager;
    /**
     * Set by onUpdate and onReceive, then read by the update loop and the notification helpers, so
     * they must be set before scheduleUpdate runs.
     */
    private Context mContext;

    private DalriNexSettings settings;
    /**
     * A single fixed id, so each new notification replaces the previous one and cancel clears
     * whichever is showing.
     */
    private int mNotificationId = 1;

    private boolean notificationSent = false;

    // Shared by every provider instance, as each broadcast gets a new one, so that scheduleUpdate
    // can drop the loop an earlier instance started.
    private static Handler mHandler = new Handler();

    // Function is called regularly by scheduleUpdate().
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Draws with the context and manager of the instance that posted this runnable, then
            // re-posts itself, so it keeps running until scheduleUpdate clears the handler or the
            // process ends.
            updateWidget(mContext, mAppWidgetManager);

            // Makes sure settings is set before its refresh interval is read below.
            checkSettings(mContext);

            // And repeat at interval
            mHandler.postDelayed(updateRunnable, settings.mRefreshInterval * 1000L);
        }
    };

    /**
     * Loads the settings object once per provider instance, and later calls keep that object.
     */
    private void checkSettings(Context context) {
        if (settings == null) {
            settings = DalriNexSettings.getInstance(context);
        }
    }

    /**
     * Schedule periodic update on the handler
     */
    private void scheduleUpdate() {
        DalriNexUtils.Log(">> scheduleUpdate");
        checkSettings(mContext);
        // Clears every pending callback on the shared handler, including a loop posted by an
        // earlier provider instance, so only one loop runs at a time.
        mHandler.removeCallbacksAndMessages(null);
        // The interval is in seconds, and the long multiplier keeps the product from overflowing
        // an int; for example, 60 becomes 60000 ms before the first tick.
        mHandler.postDelayed(updateRunnable, settings.mRefreshInterval * 1000L);
    }

    /**
     * onUpdate()
     * Every widgets are updated by AppWidgetProvider
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Stored for the update loop, which runs long after this call returns.
        mContext = context;
        mAppWidgetManager = appWidgetManager;

        // Update widget layouts
        updateWidget(context, appWidgetManager);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        ComponentName thisWidget = new ComponentName(context, DalriNexProvider.class);
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);

        scheduleUpdate();
    }

    /**
     * Update the widgets on update and options changed broadcasts
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // When an update broadcast carries widget ids, the base class passes it on to onUpdate,
        // which also starts the loop; the redraw below runs as well.
        super.onReceive(context, intent);
        mContext = context;
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            updateWidget(context, AppWidgetManager.getInstance(context));
        } else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
            if (context == null) {
                DalriNexUtils.Log(">> context: " + context);
            } else {
                // A null manager makes updateWidget look one up itself.
                updateWidget(context, null);
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last widget is removed, and ending the process also stops the handler
        // loop.
        Process.killProcess(Process.myPid());
    }

    /**
     * Create pending intent for launching StorageSettingsActivity
     *
     */
    public void setOnClick(Context context, RemoteViews remoteViews, int widgetId)
    {
        Intent activityIntent = new Intent(context, StorageSettingsActivity.class);
        activityIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        activityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        // PendingIntents that differ only in extras count as the same, so a data URI ending in the
        // widget id keeps one intent per widget with request code 0.
        activityIntent.setData(ContentUris.withAppendedId(Uri.EMPTY, widgetId));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.ivDalriNex, pendingIntent);
    }

    /**
     * updateWidget()
     * Mainwidget gadget layouts and update status
     *
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void updateWidget(Context context, AppWidgetManager appWidgetManager) {

        if (context != null) {

            checkSettings(context);
            // Rereads the stored preferences on every draw so changes made in the settings
            // activity show on the next pass.
            settings.restoreSharedPrefs();

            if(appWidgetManager == null) {
                appWidgetManager = AppWidgetManager.getInstance(context);
            }
            ComponentName thisWidget = new ComponentName(context, DalriNexProvider.class);
            // Every placed instance of this provider gets redrawn; with none placed, the loop body
            // never runs.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            for (int widgetId : allWidgetIds) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.app_widget);

                // A result of -1 is handled as unreadable, and only the first path drives the bar,
                // icon and notifications.
                int int_percent = DalriNexUtils.getPercentFreeStorage(settings.mPath1, true);
                int ext_percent = DalriNexUtils.getPercentFreeStorage(settings.mPath2, true);

                if(int_percent != -1) {
                    remoteViews.setTextViewText(R.id.tvStorageLoc1, String.valueOf(int_percent) + "%");

                    int graph_position = int_percent;
                    if(settings.useGraphLogarithmicScale) {
                        // Stretches low values: 0 gives 0, 9 gives 50, 99 gives 100, and 100 also
                        // gives 100 after truncation, matching the bar maximum.
                        graph_position = (int) (50 * Math.log10(int_percent + 1));
                    }

                    remoteViews.setProgressBar(R.id.pbStorage, 100, graph_position, false);
                    remoteViews.setViewVisibility(R.id.pbStorage, View.VISIBLE);

                    // Critical is tested before warning, so the lower band wins when critical is
                    // below warning.
                    if(int_percent < settings.watermarkCriticalLevel) {

                        // Without watermark colours the icon stays grey, but notifications still
                        // follow the level.
                        if(settings.useWatermarkColors) {
                            remoteViews.setImageViewResource(R.id.ivDalriNex, settings.getIconSet()[DalriNexSettings.RED]);
                        } else {
                            remoteViews.setImageViewResource(R.id.ivDalriNex, settings.getIconSet()[DalriNexSettings.GREY]);
                        }

                        // notificationSent lives on this object, so it only suppresses repeats
                        // within the same provider instance. A notification already sent stays
                        // until the level is fine or notifications are turned off.
                        if(settings.useNotifications && notificationSent == false) {
                            sendNotification("Critical", "Free storage is below " + int_percent + "%");
                            notificationSent = true;
                        } else if(!settings.useNotifications) {
                            // Turning notifications off clears one that is already shown.
                            cancelNotifications();
                        }
                    } else if(int_percent < settings.watermarkWarningLevel) {

                        if(settings.useWatermarkColors) {
                            remoteViews.setImageViewResource(R.id.ivDalriNex, settings.getIconSet()[DalriNexSettings.YELLOW]);
                        } else {
                            remoteViews.setImageViewResource(R.id.ivDalriNex, settings.getIconSet()[DalriNexSettings.GREY]);
                        }

                        if(settings.useNotifications && notificationSent == false) {
                            sendNotification("Warning", "Free storage is below " + int_percent + "%");
                            notificationSent = true;
                        } else if(!settings.useNotifications) {
                            cancelNotifications();
                        }
                    } else {
                        // Above both levels the icon is grey and any notification is cleared,
                        // which also rearms notificationSent.
                        remoteViews.setImageViewResource(R.id.ivDalriNex, settings.getIconSet()[DalriNexSettings.GREY]);
                        cancelNotifications();
                    }
                } else {
                    // When the first path cannot be read, the icon and notification are left as
                    // they were.
                    remoteViews.setTextViewText(R.id.tvStorageLoc1, "---");
                    remoteViews.setViewVisibility(R.id.pbStorage, View.INVISIBLE);
                }

                // The second path only sets its text.
                if(ext_percent != -1) {
                    remoteViews.setTextViewText(R.id.tvStorageLoc2, String.valueOf(ext_percent) + "%");
                } else {
                    remoteViews.setTextViewText(R.id.tvStorageLoc2, "---");
                }

                remoteViews.setTextColor(R.id.tvStorageLoc1, Color.WHITE);
                remoteViews.setTextColor(R.id.tvStorageLoc2, Color.WHITE);

                // The click intent is attached before the views are pushed for this widget id.
                setOnClick(context, remoteViews, widgetId);
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        }
    }

    /**
     * Uses mContext, so onUpdate or onReceive must have set it, and the level string becomes the
     * title.
     */
    private void sendNotification(String level, String message) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.sd_icon_white)
                        .setContentTitle(level)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        // Red light, 100 ms on and 50 ms off.
        if(settings.useNotificationLED == true) {
            mBuilder.setLights(Color.RED, 100, 50);
        }

    // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }

    private void cancelNotifications() {
    // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by the fixed id, which does nothing if no notification is showing.
        mNotifyMgr.cancel(mNotificationId);
        // A later low level notifies again
        notificationSent = false;
    }
}
