/*
 * Fills a list with one row per folder, showing the name and formatted size as text and a backdrop
 * image whose width is the folder's progress percent of the screen width. Rows are recycled
 * through an ItemHolder kept in each view's tag, so the child lookups run only when a row is first
 * inflated. The adapter reads the same list reference it hands to its base class.
 */
package dalrinex.eagle9.nl.e9storagewidget.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import dalrinex.eagle9.nl.e9storagewidget.R;
import dalrinex.eagle9.nl.e9storagewidget.data.StorageFolderInfo;
import dalrinex.eagle9.nl.e9storagewidget.utilities.DalriNexUtils;

public class StorageListArrayAdapter extends ArrayAdapter<StorageFolderInfo> {

    int resourceId;
    Context context;
    ArrayList<StorageFolderInfo> list = null;

    public StorageListArrayAdapter (Context context, int resourceId,
                                      ArrayList<StorageFolderInfo> objects) {
        super(context, resourceId, objects);
        this.list = objects;
        this.context = context;
        this.resourceId = resourceId;
    }

    /**
     * Caches the two child views of a row so recycled rows skip findViewById.
     */
    static class ItemHolder {
        ImageView pInfoLeft;
        TextView tvInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ItemHolder holder = null;
        if (view == null) {
            // Inflation uses the Activity's inflater, so the context given to the constructor must
            // be an Activity or this cast throws.
            LayoutInflater inflater =
                    ((Activity)context).getLayoutInflater();
            // The parent supplies layout params, but the row is not attached here; the list view
            // adds it itself.
            view = inflater.inflate(resourceId, parent, false);
            holder = new ItemHolder();
            holder.pInfoLeft = (ImageView) view.findViewById(R.id.progress_backdrop_left);
            holder.tvInfo = (TextView) view.findViewById(R.id.tvInfoList);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
        StorageFolderInfo folder = list.get(position);
        // A null entry leaves a recycled row showing whatever it held before.
        if (folder != null) {
            Point size = DalriNexUtils.getScreenSize(context);
            holder.tvInfo.setText(folder.name + " (" + DalriNexUtils.formatStorageSpace(folder.size) + ")");
            // Width is screen width times progress over 100 in integer math, so a 1080 px screen
            // at 40 gives 432 px and a progress of 0 gives an empty bar.
            holder.pInfoLeft.setLayoutParams(new FrameLayout.LayoutParams(size.x * folder.progress / 100, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return view;
    }


    @Override
    public int getCount() {
        // The count follows the list reference given to the constructor, so items added to that
        // list show up on the next redraw.
        return list.size();
    }
}
