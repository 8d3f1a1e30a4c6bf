package dalrinex.eagle9.nl.e9storagewidget.application;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class DalriNexApplication extends Application {

    // Application context singleton
    private static DalriNexApplication instance;
    /**
     * Set in the constructor so getContext works as soon as the application object exists.
     */
    public DalriNexApplication() {
        instance = this;

        // Auto track activity lifecycle
        getTracker(this).enableAutoActivityTracking(true);

        // Report uncaught exceptions
        getTracker(this).enableExceptionReporting(true);

        // Disables advertising id collection
        getTracker(this).enableAdvertisingIdCollection(false);
    }

    /**
     * Returns a tracker from the shared GoogleAnalytics instance for the given context.
     */
    public static synchronized Tracker getTracker(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

        Tracker tracker = analytics.newTracker("UA-00000000-0");

        return tracker;
    }

    /** Return application context */
    public static Context getContext() {
        // Throws NullPointerException if called before the application object is constructed.
        return instance.getApplicationContext();
    }
}
