/*
 * Holds the widget's settings as one shared instance and saves them to, and loads them from, a
 * private SharedPreferences store under the STORAGE_* keys. restoreSharedPrefs reads every value,
 * falling back to defaults, and then picks the icon array that matches the saved icon set.
 * updateSharedPrefs writes the public fields back. iconSetType starts out null, so
 * restoreSharedPrefs or setIconSetType must run before updateSharedPrefs, getWidgetIconSetType or
 * getWidgetIconSetTypeIndex.
 */
package dalrinex.eagle9.nl.e9storagewidget.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import dalrinex.eagle9.nl.e9storagewidget.R;
import dalrinex.eagle9.nl.e9storagewidget.application.DalriNexApplication;

public class DalriNexSettings {
    public static final int GREY = 0;
    public static final int YELLOW = 1;
    public static final int RED = 2;

    /**
     * Each icon array is indexed by the GREY, YELLOW and RED constants, so its entries must stay
     * in grey, yellow, red order.
     */
    static public final int[] normal_icons = { R.drawable.sd_icon_grey,
                                               R.drawable.sd_icon_yellow,
                                               R.drawable.sd_icon_red
    };
    static public final int[] sketch_icons = { R.drawable.sd_icon_sketch_grey,
            R.drawable.sd_icon_sketch_yellow,
            R.drawable.sd_icon_sketch_red
    };
    static public final int[] outline_icons = { R.drawable.sd_icon_outline_grey,
            R.drawable.sd_icon_outline_yellow,
            R.drawable.sd_icon_outline_red
    };

    /**
     * Points at one of the shared static arrays rather than a copy, so writing into it changes
     * that array for every user.
     */
    public int[] widget_icons =  normal_icons;

    /**
     * Holds 20 only until restoreSharedPrefs runs, which loads 60 when no value has been saved.
     */
    public long mRefreshInterval = 20;
    public String mPath1 ="";
    public String mPath2 ="";
    public boolean useWatermarkColors = false;
    public boolean useNotifications = false;
    public boolean useNotificationLED = false;
    public boolean useGraphLogarithmicScale = false;
    public int watermarkWarningLevel;
    public int watermarkCriticalLevel;

    public enum WidgetIconSetType {
        NORMAL,
        SKETCH,
        OUTLINE;


        /**
         * valueOf matches names exactly and throws on an unknown name or on null, so any such
         * input falls back to NORMAL. For example, "SKETCH" gives SKETCH, while "sketch" or null
         * gives NORMAL.
         */
        public static WidgetIconSetType toEnum(String strEnum) {
            try {
                return valueOf(strEnum);
            }
            catch (Exception ex) {
                return NORMAL;
            }
        }
    }

    /**
     * These strings are the keys actually stored on the device, so changing one leaves earlier
     * saved values unreadable under the new key.
     */
    public final static String STORAGE_PATH = "STORAGE_PATH";
    public final static String STORAGE_INTERNAL = "STORAGE_PATH_INTERNAL";
    public final static String STORAGE_EXTERNAL = "STORAGE_PATH_EXTERNAL";
    public final static String STORAGE_ICON_SET = "STORAGE_ICON_SET";
    public final static String STORAGE_REFRESH = "STORAGE_REFRESH_INTERVAL";
    public final static String STORAGE_USE_WATERMARK_COLORS = "STORAGE_USE_WATERMARK_COLORS";

    public final static String STORAGE_USE_NOTIFICATIONS = "STORAGE_USE_NOTIFICATIONS";
    public final static String STORAGE_USE_NOTIFICATIONS_LED = "STORAGE_USE_NOTIFICATIONS_LED";
    public final static String STORAGE_GRAPH_LOGARITHMIC = "STORE_GRAPH_LOGARITHMIC";

    public final static String STORAGE_WATERMARK_WARNING = "STORAGE_WATERMARK_WARNING";
    public final static String STORAGE_WATERMARK_CRITICAL = "STORAGE_WATERMARK_CRITICAL";

    public final static String PREFS_STORE = "dalrinex.eagle9.nl.e9storagewidget";

    public final static int MAX_FOLDERS_IN_INFO_LIST = 50;

    private WidgetIconSetType iconSetType;

    private static DalriNexSettings instance = null;
    private static Context mContext = null;

    private DalriNexSettings(Context context) {
        mContext = context;
    }

    /**
     * A null context falls back to the application context. Every call overwrites the static
     * context, even after the instance exists, so later preference reads and writes use the most
     * recently passed context.
     */
    public static DalriNexSettings getInstance(Context context) {
        if (context == null) {
            mContext = DalriNexApplication.getContext();
        } else {
            mContext = context;
        }


        if (instance == null) {
            instance = new DalriNexSettings(mContext);
        }
        return instance;
    }

    public void updateSharedPrefs() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefs_edit = prefs.edit();
        prefs_edit.putString(STORAGE_INTERNAL, mPath1);
        prefs_edit.putString(STORAGE_EXTERNAL, mPath2);

        prefs_edit.putLong(STORAGE_REFRESH, mRefreshInterval);
        prefs_edit.putBoolean(STORAGE_USE_WATERMARK_COLORS, useWatermarkColors);
        prefs_edit.putBoolean(STORAGE_USE_NOTIFICATIONS, useNotifications);
        prefs_edit.putBoolean(STORAGE_USE_NOTIFICATIONS_LED, useNotificationLED);

        prefs_edit.putInt(STORAGE_WATERMARK_WARNING, watermarkWarningLevel);
        prefs_edit.putInt(STORAGE_WATERMARK_CRITICAL, watermarkCriticalLevel);
        prefs_edit.putString(STORAGE_ICON_SET, iconSetType.toString());
        prefs_edit.putBoolean(STORAGE_GRAPH_LOGARITHMIC, useGraphLogarithmicScale);

        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs_edit.apply();
    }

    public void restoreSharedPrefs() {

        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_STORE, Context.MODE_PRIVATE);
        mPath1 = prefs.getString(STORAGE_INTERNAL, "");
        mPath2 = prefs.getString(STORAGE_EXTERNAL, "");

        mRefreshInterval = prefs.getLong(STORAGE_REFRESH, 60);
        useWatermarkColors = prefs.getBoolean(STORAGE_USE_WATERMARK_COLORS, false);
        useNotifications = prefs.getBoolean(STORAGE_USE_NOTIFICATIONS, false);
        useNotificationLED = prefs.getBoolean(STORAGE_USE_NOTIFICATIONS_LED, false);

        // The defaults are 15 for the warning level and 5 for the critical level.
        watermarkWarningLevel = prefs.getInt(STORAGE_WATERMARK_WARNING, 15);
        watermarkCriticalLevel = prefs.getInt(STORAGE_WATERMARK_CRITICAL, 5);

        // The icon set is stored by enum name, so a missing or unknown name restores NORMAL
        // through toEnum.
        iconSetType = WidgetIconSetType.toEnum(prefs.getString(STORAGE_ICON_SET, WidgetIconSetType.NORMAL.toString()));
        useGraphLogarithmicScale = prefs.getBoolean(STORAGE_GRAPH_LOGARITHMIC, false);

        updateIconSet(iconSetType);
    }

    /**
     * Keeps widget_icons in step with the chosen type. The change is only persisted when
     * updateSharedPrefs is called next.
     */
    public void setIconSetType(WidgetIconSetType set) {
        iconSetType = set;
        updateIconSet(iconSetType);
    }

    private void updateIconSet(WidgetIconSetType set) {

        switch (set) {
            case NORMAL:
                widget_icons = normal_icons;
                break;
            case SKETCH:
                widget_icons = sketch_icons;
                break;
            case OUTLINE:
                widget_icons = outline_icons;
                break;
            default:
                widget_icons = normal_icons;
                break;

        }
    }

    public WidgetIconSetType getWidgetIconSetType() {
        return iconSetType;
    }
    public int getWidgetIconSetTypeIndex() {
        // The index follows declaration order (NORMAL 0, SKETCH 1, OUTLINE 2), so reordering the
        // enum changes it.
        return iconSetType.ordinal();
    }

    public int[] getIconSet() {
        return widget_icons;
    }
}
