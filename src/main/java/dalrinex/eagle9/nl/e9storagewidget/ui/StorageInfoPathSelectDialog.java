/*
 * Shows free-storage bars for the two paths stored in DalriNexSettings and reports which of the
 * two buttons was tapped. Every constructor builds the same view. The listener receives 1 or 2.
 * The dialog closes after either tap, whether or not a listener is set.
 */
package dalrinex.eagle9.nl.e9storagewidget.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import dalrinex.eagle9.nl.e9storagewidget.R;
import dalrinex.eagle9.nl.e9storagewidget.utilities.DalriNexSettings;
import dalrinex.eagle9.nl.e9storagewidget.utilities.DalriNexUtils;

public class StorageInfoPathSelectDialog extends Dialog {

    private IStorageInfoPathSelectDialog listener;

    public StorageInfoPathSelectDialog(Context context) {
        super(context);
        createView(context);
    }

    public StorageInfoPathSelectDialog(Context context, int theme) {
        super(context, theme);
        createView(context);
    }

    protected StorageInfoPathSelectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        createView(context);
    }

    private void createView(Context context) {

        setContentView(R.layout.dialog_path_select);
        // Called after setContentView, this makes the window span the screen width and wrap its
        // content's height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final DalriNexSettings settings = DalriNexSettings.getInstance(context);
        // This runs before mPath1 and mPath2 are read below. The bars are filled once here and are
        // not refreshed while the dialog is open.
        settings.restoreSharedPrefs();

        ProgressBar pbInfo1 = (ProgressBar)findViewById(R.id.pbInfo1);
        pbInfo1.setProgress(DalriNexUtils.getPercentFreeStorage(settings.mPath1, true));
        ProgressBar pbInfo2 = (ProgressBar)findViewById(R.id.pbInfo2);
        pbInfo2.setProgress(DalriNexUtils.getPercentFreeStorage(settings.mPath2, true));

        Button btnSelect1 = (Button)findViewById(R.id.dialog_select_path1_btn);
        btnSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so setDialogListener may be called after
                // construction.
                if (listener != null) {
                    listener.OnSelected(1);
                }
                dismiss();
            }
        });
        Button btnSelect2 = (Button)findViewById(R.id.dialog_select_path2_btn);
        btnSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnSelected(2);
                }
                dismiss();
            }
        });
    }

    public void setDialogListener(IStorageInfoPathSelectDialog listener)
    {
        this.listener = listener;
    }

    /**
     * Callback for Dialog Actions.
     */
    public interface IStorageInfoPathSelectDialog {

        /**
         * selection is 1 for the first path's button and 2 for the second path's button.
         */
        void OnSelected(int selection);
    }
}
