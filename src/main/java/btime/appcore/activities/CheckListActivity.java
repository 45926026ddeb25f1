/*
 * Builds a two-page pager from a fixed pair of fragments and a matching pair of title resources,
 * then links it to the tab strip. The toolbar shows the order's service name in upper case. The
 * finish menu action passes the same order id on to the signature screen unchanged.
 */
package btime.appcore.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import btime.appcore.R;
import btime.appcore.database.Database;
import btime.appcore.fragments.CheckListFragment;
import btime.appcore.fragments.PhotoFragment;

/**
 * The running order's checklist and photos, in two tabs; finishing leads to the customer's
 * signature. Opened with the order's id in the extra "serviceOrder", which both tabs read.
 */
public class CheckListActivity extends CoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);
        // The lookup uses the Realm that super.onCreate opened, so it must follow that call.
        // setContentView must come first because setToolbar finds the toolbar in this layout.
        setToolbar(Database.getServiceOrder(realm, getIntent().getStringExtra("serviceOrder")).realmGet$service().toUpperCase());

        // Both arrays are indexed by page position: page 0 is the checklist and page 1 the photos.
        // Keep tabs and titles the same length and in the same order.
        final Fragment[] tabs = {new CheckListFragment(), new PhotoFragment()};
        final int[] titles = {R.string.checklist, R.string.photos};
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.check_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item, including the up arrow handled by its own listener, still returns true
        // with nothing done.
        if (item.getItemId() == R.id.action_finish) {
            Intent intent = new Intent(this, SignatureActivity.class);
            intent.putExtra("serviceOrder", getIntent().getStringExtra("serviceOrder"));
            startActivity(intent);
        }
        return true;
    }
}
