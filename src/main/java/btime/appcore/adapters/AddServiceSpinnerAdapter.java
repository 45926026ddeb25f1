package btime.appcore.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The last item is the hint: selecting index getCount() shows it, dimmed, and the drop-down
 * leaves it out.
 */
public class AddServiceSpinnerAdapter extends ArrayAdapter<SpinnerItem> {

    public AddServiceSpinnerAdapter(Context context, int resource, ArrayList<SpinnerItem> items) {
        super(context, resource, items);
    }

    @Override
    public int getCount() {
        return super.getCount() - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setEnabled(!getItem(position).hint);
        return view;
    }
}
