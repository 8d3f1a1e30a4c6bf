package dalrinex.eagle9.nl.e9storagewidget.application;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class DalriNexApplication extends Application {

    // Application context singleton
    private static DalriNexApplication instance;
    // The one tracker that getTracker hands out, so its settings apply to every caller
    private static Tracker tracker;
    /**
     * Set in the constructor so getContext works as soon as the application object exists.
     */
    public DalriNexApplication() {
        instance = this;
    }

    /**
     * The tracker needs a context, which is attached only after the constructor has run.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Auto track activity lifecycle
        getTracker(this).enableAutoActivityTracking(true);

        // Report uncaught exceptions
        getTracker(this).enableExceptionReporting(true);

        // Disables advertising id collection
        getTracker(this).enableAdvertisingIdCollection(false);
    }

    /**
     * Returns the tracker, made from the shared GoogleAnalytics instance on the first call.
     */
    public static synchronized Tracker getTracker(Context context) {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

            tracker = analytics.newTracker("UA-00000000-0");
        }

        return tracker;
    }

    /** Return application context */
    public static Context getContext() {
        // Throws NullPointerException if called before the application object is constructed.
        return instance.getApplicationContext();
    }
}
