/*
 * Builds or refreshes a tab view that shows an upper-cased title and a numeric badge. If `layout`
 * already holds the view with id tab_, that view is reused; otherwise a new one is inflated from
 * tab_badge.
 */
package btime.appcore.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import btime.appcore.R;

public class TabUtil {

    public static View renderTabView(final Context ctx, String tabTitle, int count, View layout) {
        View v = layout != null ? layout.findViewById(R.id.tab_) : null;
        // Inflated with a null parent, so the caller has to attach the returned view itself.
        if (v == null)
            v = LayoutInflater.from(ctx).inflate(R.layout.tab_badge, null);

        TextView label = (TextView) v.findViewById(R.id.tab_text);

        label.setText(tabTitle.toUpperCase());
        TextView tabBadge = (TextView) v.findViewById(R.id.tab_badge);
        updateTabBadge(tabBadge, count);

        return v;
    }

    private static void updateTabBadge(TextView tabBadge, int count) {

        // The badge is made visible for every count, so zero still shows "0".
        tabBadge.setVisibility(View.VISIBLE);

        tabBadge.setText(count + "");
    }
}
