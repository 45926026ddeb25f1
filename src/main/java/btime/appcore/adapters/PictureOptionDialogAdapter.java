/*
 * Uses the platform's select_dialog_item row, whose text view is android.R.id.text1, and adds the
 * icon at the same index as each option.
 */
package btime.appcore.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The rows of the camera or gallery choice: each option with its icon before it.
 */
public class PictureOptionDialogAdapter extends ArrayAdapter<String> {

    private Integer[] icons;

    public PictureOptionDialogAdapter(Context context, String[] options, Integer[] icons) {
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, options);
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        // icons needs an entry for every option index. The icon goes on the start side, with no
        // top, end or bottom drawable.
        row.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
        // 16 dp converted to pixels, e.g. 32 px at density 2.0.
        row.setCompoundDrawablePadding((int) (16 * getContext().getResources().getDisplayMetrics().density));
        return row;
    }
}
