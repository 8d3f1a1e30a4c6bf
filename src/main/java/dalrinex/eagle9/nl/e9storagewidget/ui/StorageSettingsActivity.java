/*
 * Lets the user configure one storage widget, whose id comes from the launching intent, and keeps
 * the choices in a DalriNexSettings object. onCreate wires the controls so that checkboxes, seek
 * bars and the icon spinner write straight into settings as they change. The path and interval
 * text fields are pulled in by readEditControls and pushed back out by updateEditControls. The
 * interval buttons and the folder picker go through that read-then-update pair so typed text is
 * not lost. onResume loads the stored preferences into the controls once; the save button then
 * collects every control, stores the settings, broadcasts a widget update for this id and returns
 * RESULT_OK.
 */
package dalrinex.eagle9.nl.e9storagewidget.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dalrinex.eagle9.nl.e9storagewidget.R;
import dalrinex.eagle9.nl.e9storagewidget.application.DalriNexApplication;
import dalrinex.eagle9.nl.e9storagewidget.application.DalriNexProvider;
import dalrinex.eagle9.nl.e9storagewidget.utilities.DalriNexSettings;
import dalrinex.eagle9.nl.e9storagewidget.utilities.DalriNexUtils;

public class StorageSettingsActivity extends Activity {
    /**
     * Tags passed to getDirectory so the chosen folder lands in mPath1 (INTERNAL_STORE) or mPath2
     * (EXTERNAL_STORE); any other value changes neither path.
     */
    private static int INTERNAL_STORE = 1;
    private static int EXTERNAL_STORE = 2;

    /**
     * The two arrow hints over the scroll view; onCreate starts with the top one hidden and the
     * bottom one shown, and the scroll listener toggles them at the ends.
     */
    ScrollHintView topHint, bottomHint;
    ExtendedScrollView svSettings;
    Button btnHelp, btnIntervalInc, btnIntervalDec, btnSave, btnDir1, btnDir2, btnStorageInfo;
    EditText etRefreshInterval;
    EditText etPathInternal;
    EditText etPathExternal;
    Spinner spnIconSet;
    CheckBox cbUseWatermarkColors;
    CheckBox cbUseLogarithmicScale;
    CheckBox cbUseNotifications;
    CheckBox cbUseNotificationsLED;
    SeekBar sbWarning;
    SeekBar sbCritical;
    TextView tvWarning, tvCritical;
    /**
     * Working copy of every option; the listeners write into it as the user edits, and within this
     * class updateSharedPrefs is called only by the save button.
     */
    DalriNexSettings settings;
    /**
     * Widget being configured, read from the launching intent; it is sent back both in the update
     * broadcast and in the activity result.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    // Set once onResume has loaded the stored settings into the controls
    boolean controlsFilled = false;

    // handler for button-repeat function..
    Handler repeatHandler = new Handler();
    // handler - runnable for increase interval
    Runnable incRunnable = new Runnable() {
        @Override
        public void run() {
            // Each pass reads the fields, adds 10 and writes them back, then re-posts itself after
            // 50 ms, so holding the button steps about 20 times a second: from 60, one second of
            // holding reaches roughly 260.
            incrementInterval();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateEditControls();
                }
            });
            // Re-posting keeps the loop alive until the touch listener clears the handler's queue
            // on ACTION_UP or ACTION_CANCEL.
            repeatHandler.postDelayed(incRunnable, 50);
        }
    };
    // handler - runnable for decrease interval
    Runnable decRunnable = new Runnable() {
        @Override
        public void run() {
            // Same loop as incRunnable, but decrementInterval holds the value at 10, so once there
            // each further pass just rewrites 10.
            decrementInterval();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateEditControls();
                }
            });
            repeatHandler.postDelayed(decRunnable, 50);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // get settings from shared prefs
        settings = DalriNexSettings.getInstance(this);

        /* Find the widget id from the intent. */
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // An intent without this extra leaves the id at INVALID_APPWIDGET_ID.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        /* If they gave us an intent without the widget id, just bail. */
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish() only marks the activity to close; the rest of onCreate still runs and wires
            // the controls before it goes away.
            finish();
        }

        sendBroadcast(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));

        // help dialog show
        btnHelp = (Button) findViewById(R.id.btnHelp);
        // Shows the help text in a dialog with a single Close button and records a Help event
        // through the application's analytics tracker.
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(StorageSettingsActivity.this);
                builderSingle.setIcon(R.drawable.sd_icon);
                builderSingle.setTitle("Some suggestions:");
                builderSingle.setMessage(getResources().getString(R.string.config_help_text));

                builderSingle.setPositiveButton("Close", null);
                builderSingle.show();

                Tracker t = DalriNexApplication.getTracker(StorageSettingsActivity.this);
                t.setScreenName("HELP");
                t.send(new HitBuilders.EventBuilder().setCategory("Help").setAction("Show").setLabel("General").build());
            }
        });

        // refresh interval increase
        btnIntervalInc = (Button) findViewById(R.id.btnIntervalInc);
        // A short tap changes the interval by one step of 10 and redisplays the fields.
        btnIntervalInc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                incrementInterval();
                updateEditControls();
            }
        });
        // A long press starts the incRunnable loop. Returning false leaves the long press
        // unhandled, so the button's click still fires on release and adds one more step after the
        // loop has stopped.
        btnIntervalInc.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                repeatHandler.post(incRunnable);
                return false;
            }
        });
        // Returning false lets the button's own touch handling run, which is what produces the
        // click and long-click callbacks; this listener only stops the repeat.
        btnIntervalInc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // removeCallbacksAndMessages(null) drops every pending post on repeatHandler,
                // which both buttons share, so lifting either one stops whichever loop is running.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    // finger left button, remove the repeatHandler callbacks.
                    repeatHandler.removeCallbacksAndMessages(null);
                }
                return false;
            }
        });

        // refresh interval decrease
        btnIntervalDec = (Button) findViewById(R.id.btnIntervalDec);
        // Mirrors the increase button: a tap steps down once, a long press starts decRunnable, and
        // lifting or cancelling stops it.
        btnIntervalDec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decrementInterval();
                updateEditControls();
            }
        });
        btnIntervalDec.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                repeatHandler.post(decRunnable);
                return false;
            }
        });
        btnIntervalDec.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    // finger left button, remove the repeatHandler callbacks.
                    repeatHandler.removeCallbacksAndMessages(null);
                }
                return false;
            }
        });

        // Refresh interval edit text field
        etRefreshInterval = (EditText) findViewById(R.id.etRefreshInterval);
        // Asks the input method to show the keyboard when the field gains focus; the click
        // listener below does the same for taps on a field that already has focus, where no focus
        // change fires.
        etRefreshInterval.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    // edit control got focus..
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etRefreshInterval, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        etRefreshInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etRefreshInterval, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // edit text for internal storage
        etPathInternal = (EditText) findViewById(R.id.editPath1);

        // edit text for external storage
        etPathExternal = (EditText) findViewById(R.id.editPath2);

        // drop down box for icon-set
        spnIconSet = (Spinner) findViewById(R.id.spnIconSet);
        // Spinner Drop down elements
        List<String> list = new ArrayList<String>();
        // The spinner shows the three types in this order, and positions in this list are what
        // setSelection in updateEditControls works with.
        list.add(DalriNexSettings.WidgetIconSetType.NORMAL.toString());
        list.add(DalriNexSettings.WidgetIconSetType.SKETCH.toString());
        list.add(DalriNexSettings.WidgetIconSetType.OUTLINE.toString());

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spnIconSet.setAdapter(dataAdapter);
        // Stores the chosen set as soon as it is picked, mapping the displayed text back through
        // toEnum; selections made by updateEditControls are reported here too.
        spnIconSet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DalriNexSettings.getInstance(StorageSettingsActivity.this).setIconSetType(
                        DalriNexSettings.WidgetIconSetType.toEnum(parent.getItemAtPosition(position).toString())
                );
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // checkbox for logarithmic scale
        cbUseLogarithmicScale = (CheckBox) findViewById(R.id.cbUseLogScale);
        cbUseLogarithmicScale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // setChecked from updateEditControls also lands here, writing the loaded value
                // back unchanged; the other three checkboxes below work the same way.
                settings.useGraphLogarithmicScale = b;
            }
        });

        // save button click
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // update settings from ui
                readEditControls();
                // Every control is read again rather than trusting the listeners alone, so the
                // stored values are exactly what the screen shows.
                settings.useWatermarkColors = ((CheckBox) findViewById(R.id.cbUseIconColors)).isChecked();
                // read from the boxes too, as a widget refresh reloads the stored settings
                settings.useNotifications = cbUseNotifications.isChecked();
                settings.useNotificationLED = cbUseNotificationsLED.isChecked();
                settings.useGraphLogarithmicScale = cbUseLogarithmicScale.isChecked();
                // These two positions already hold the order kept by the seek bar listeners,
                // warning never below critical.
                settings.watermarkWarningLevel = ((SeekBar) findViewById(R.id.sbWarning)).getProgress();
                settings.watermarkCriticalLevel = ((SeekBar) findViewById(R.id.sbCritical)).getProgress();
                // get spinner for icon-set
                settings.setIconSetType(
                        DalriNexSettings.WidgetIconSetType.toEnum(
                                ((Spinner) findViewById(R.id.spnIconSet))
                                .getSelectedItem()
                                .toString())
                );
                // set the new settings and force an update of the widget
                settings.updateSharedPrefs();

                // trigger update to the GUI
                Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, StorageSettingsActivity.this, DalriNexProvider.class);
                // The update goes explicitly to DalriNexProvider and lists only this widget id, so
                // just this widget redraws from the stored settings.
                i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { mAppWidgetId });
                sendBroadcast(i);
                DalriNexUtils.Log("..sending update");

                Intent resultValue = new Intent();
                resultValue.putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        mAppWidgetId
                );
                // RESULT_OK with the widget id tells the widget host that configuration finished;
                // without it the host does not keep a newly placed widget.
                setResult(RESULT_OK, resultValue);
                finish();
            }
        });

        // show storage info button click
        btnStorageInfo = (Button) findViewById(R.id.btnStorageInfo);
        btnStorageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog reports 1 or 2 and the matching path goes to StorageInfoActivity
                // under STORAGE_PATH; it is the path held in settings, i.e. the last value read
                // from or written to the fields. Any other selection starts the activity without
                // that extra.
                StorageInfoPathSelectDialog dialog = new StorageInfoPathSelectDialog(StorageSettingsActivity.this);
                dialog.setTitle("Select storage device");
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setDialogListener(new StorageInfoPathSelectDialog.IStorageInfoPathSelectDialog() {
                    @Override
                    public void OnSelected(int selection) {
                        Intent storageInfo = new Intent(StorageSettingsActivity.this, StorageInfoActivity.class);
                        switch(selection) {
                            case 1: {
                                storageInfo.putExtra(DalriNexSettings.STORAGE_PATH, settings.mPath1);
                                break;
                            }
                            case 2: {
                                storageInfo.putExtra(DalriNexSettings.STORAGE_PATH, settings.mPath2);
                                break;
                            }
                        }
                        StorageSettingsActivity.this.startActivity(storageInfo);
                    }
                });
                dialog.show();
            }
        });

        /* browse internal storage button click */
        btnDir1 = (Button) findViewById(R.id.btnDir1);
        btnDir1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Browsing starts at the file system root, and the picked folder ends up in
                // mPath1; the external button below fills mPath2 the same way.
                getDirectory(INTERNAL_STORE, "");
            }
        });
        /* browse external storage button click */
        btnDir2 = (Button) findViewById(R.id.btnDir2);
        btnDir2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDirectory(EXTERNAL_STORE, "");
            }
        });

        cbUseWatermarkColors = (CheckBox) findViewById(R.id.cbUseIconColors);
        cbUseWatermarkColors.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                settings.useWatermarkColors = b;
            }
        });

        cbUseNotifications = (CheckBox) findViewById(R.id.cbUseNotifications);
        cbUseNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                settings.useNotifications = b;
            }
        });

        cbUseNotificationsLED = (CheckBox) findViewById(R.id.cbUseLights);
        cbUseNotificationsLED.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                settings.useNotificationLED = b;
            }
        });

        // warning level text view
        tvWarning = (TextView) findViewById(R.id.tvWarning);
        // warning level seekbar
        sbWarning = (SeekBar) findViewById(R.id.sbWarning);
        sbWarning.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Keeps warning at or above critical: with warning 50 and critical 30, dragging
                // warning to 20 sets critical to 20. The critical listener then calls
                // sbWarning.setProgress(20), which changes nothing and so fires no further
                // callback, ending the exchange.
                settings.watermarkWarningLevel = progress;

                // move the critical seekbar along if the warning level reaches it
                if(settings.watermarkWarningLevel <= settings.watermarkCriticalLevel) {
                    sbCritical.setProgress(progress);
                }
                tvWarning.setText("Warning at " + progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // critical level text view
        tvCritical = (TextView) findViewById(R.id.tvCritical);
        // critical level seekbar
        sbCritical = (SeekBar) findViewById(R.id.sbCritical);
        sbCritical.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The reverse case: with warning 50, raising critical to 60 pushes warning up to
                // 60. If both sit at 40 and warning is raised to 45, neither condition holds and
                // the bars simply separate.
                settings.watermarkCriticalLevel = progress;

                // move the warning seekbar along if the critical level reaches it
                if(settings.watermarkWarningLevel <= settings.watermarkCriticalLevel) {
                    sbWarning.setProgress(progress);
                }
                tvCritical.setText("Critical at " + progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // handle ui scrolling for fixed locations
        topHint = (ScrollHintView) findViewById(R.id.shTop);
        // Angles 0 and 180 point the two hints opposite ways; the top one starts hidden to match a
        // view that opens at its top.
        topHint.setAngle(0);
        topHint.hide();
        bottomHint = (ScrollHintView) findViewById(R.id.shBottom);
        bottomHint.setAngle(180);
        bottomHint.show();
        svSettings = (ExtendedScrollView) findViewById(R.id.svSettings);
        // invalidate after each show or hide makes the hint redraw at once rather than on the next
        // layout pass.
        svSettings.setOnExtScrollviewListener(new ExtendedScrollView.IExtScrollviewListener() {
            @Override
            public void onBottomReached() {
                bottomHint.hide();
                bottomHint.invalidate();
            }

            @Override
            public void onBottomLeave() {
                bottomHint.show();
                bottomHint.invalidate();
            }

            @Override
            public void onTopReached() {
                topHint.hide();
                topHint.invalidate();
            }

            @Override
            public void onTopLeave() {
                topHint.show();
                topHint.invalidate();
            }
        });
    }

    /* take the text typed into the fields over into settings, so updateEditControls keeps it */
    private void readEditControls() {
        // Paths are copied exactly as typed, empty text included.
        settings.mPath1 = etPathInternal.getText().toString();
        settings.mPath2 = etPathExternal.getText().toString();
        try {
            // Any value that parses is stored as typed; the floor of 10 is applied only in
            // decrementInterval.
            settings.mRefreshInterval = Long.parseLong(etRefreshInterval.getText().toString());
        } catch (NumberFormatException e) {
            // keep the current interval if the field holds no valid number
        }
    }

    /* update form controls */
    private void updateEditControls() {
        // Overwrites every field from settings, so callers run readEditControls first when typed
        // text must survive. The setChecked, setProgress and setSelection calls below also fire
        // the listeners from onCreate, which write the same values back into settings.
        etPathInternal.setText(settings.mPath1);
        etPathExternal.setText(settings.mPath2);
        etRefreshInterval.setText(String.valueOf(settings.mRefreshInterval));
        cbUseWatermarkColors.setChecked(settings.useWatermarkColors);
        cbUseNotifications.setChecked(settings.useNotifications);
        cbUseNotificationsLED.setChecked(settings.useNotificationLED);
        // A setProgress that changes a bar runs its listener, which may move the other bar as
        // described there; warning is set first and critical second.
        sbWarning.setProgress(settings.watermarkWarningLevel);
        sbCritical.setProgress(settings.watermarkCriticalLevel);
        tvWarning.setText("Warning at " + settings.watermarkWarningLevel + "%");
        tvCritical.setText("Critical at " + settings.watermarkCriticalLevel + "%");

        // set the icon set spinner
        int iPosition = settings.getWidgetIconSetTypeIndex();
        // The index is used directly as the spinner position, so it must follow the NORMAL,
        // SKETCH, OUTLINE order built in onCreate.
        spnIconSet.setSelection(iPosition);


        cbUseLogarithmicScale.setChecked(settings.useGraphLogarithmicScale);
    }

    /**
     * remove all widgets of this provider except the last one
     */
    private void cleanupWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName thisWidget = new ComponentName(this, DalriNexProvider.class);
        // getAppWidgetIds lists every placed instance of DalriNexProvider.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // The loop stops one short of the end: with ids {a, b, c} it deletes a and b and keeps c,
        // and with zero or one id it deletes nothing.
        for (int i = 0; i < allWidgetIds.length - 1; i++) {
            // Each pass builds an AppWidgetHost with host id 1 and uses it only to release that
            // widget id.
            AppWidgetHost host = new AppWidgetHost(this, 1);
            host.deleteAppWidgetId(allWidgetIds[i]);
        }
    }

    /* resume activity */
    @Override
    protected void onResume() {
        super.onResume();

        // load the stored settings when the screen is first shown; on a return (from the storage
        // info screen, say) the controls keep the changes not yet saved
        if (!controlsFilled) {
            // restoreSharedPrefs replaces the in-memory values with the stored ones, which would
            // discard edits made before a later resume.
            settings.restoreSharedPrefs();
            // update controls
            updateEditControls();
            // Set after filling, so later resumes skip both the reload and the redraw.
            controlsFilled = true;
        }
    }

    /**
     * Reads the fields first so a typed interval is the base: typing 45 and tapping the increase
     * button gives 55, not the previous value plus 10.
     */
    private void incrementInterval() {
        readEditControls();
        settings.mRefreshInterval += 10;
    }

    private void decrementInterval() {
        readEditControls();
        // lowest interval is 10
        settings.mRefreshInterval -= 10;
        // For example 15 drops to 5 and is raised to 10, and 10 itself stays 10.
        if(settings.mRefreshInterval < 10) {
            settings.mRefreshInterval = 10;
        }
    }

    /* recursive function to navigate directory structure': select settings for directory to use */
    private void getDirectory(final int storage_type, String path) {
        // Each call opens one list dialog for one folder; choosing a sub-folder calls this again
        // with the picked path, so every level is a new dialog.
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(StorageSettingsActivity.this);
        builderSingle.setIcon(R.drawable.sd_icon);
        builderSingle.setTitle("Select a folder:");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(StorageSettingsActivity.this, android.R.layout.select_dialog_item);

        File folder;
        // An empty path means start at the file system root.
        if(path.isEmpty()) {
            folder = new File("/");
        } else {
            folder = new File(path);
        }
        // list() gives null for unreadable folders or plain files
        String[] entries = folder.list();
        if (entries == null) {
            entries = new String[0];
        }
        // list() returns every name in the folder, files as well as folders, in no guaranteed
        // order.
        List <String> myList = Arrays.asList(entries);
        for (String dir : myList){
            // Entries are full paths: from the empty path each becomes "/" plus the name, such as
            // /sdcard, and from /sdcard they become /sdcard/Download and so on.
            arrayAdapter.add(path + "/" + dir);
        }

        // Cancel closes only this level's dialog; dialogs opened for earlier levels are left as
        // they are.
        builderSingle.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Tapping an entry closes this list and opens a confirm dialog for that full path with
        // three choices.
        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);

                        AlertDialog.Builder builderInner = new AlertDialog.Builder(StorageSettingsActivity.this);
                        builderInner.setMessage(strName);
                        builderInner.setTitle("The selected folder is: ");
                        builderInner.setPositiveButton("Select\nthis one",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // set selected directory in text-box
                                        readEditControls();
                                        // readEditControls runs first so text typed in the other
                                        // fields survives when updateEditControls rewrites them
                                        // all.
                                        if (storage_type == INTERNAL_STORE) {
                                            settings.mPath1 = strName;
                                        } else if (storage_type == EXTERNAL_STORE) {
                                            settings.mPath2 = strName;
                                        }

                                        updateEditControls();
                                        dialog.dismiss();
                                    }
                                });

                        builderInner.setNegativeButton("Select\nsub-folder",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens a new list for the picked path; for a plain file
                                        // or an unreadable folder that list comes up empty.
                                        getDirectory(storage_type, strName);
                                    }
                                });

                        builderInner.setNeutralButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        builderInner.show();
                    }
                });

        builderSingle.show();
    }

    /**
     * Reads the default display's metrics and writes the pixel height and width, the density value
     * and the x and y dpi to the log in one line through DalriNexUtils.Log.
     */
    private void debugInfo() {
        DisplayMetrics dm;

        // Android device metrics
        int screenWidth, screenHeight, densityDPI;
        float xDPI, yDPI;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        densityDPI = dm.densityDpi;
        xDPI = dm.xdpi;
        yDPI = dm.ydpi;
        DalriNexUtils.Log("scr: h:" + screenHeight + ", w:" + screenWidth + ", d:" + densityDPI + ", xd:" + xDPI + ", yd:" + yDPI);
    }
}
