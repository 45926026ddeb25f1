/*
 * Reason names are copied from the Realm results into an array for a single-choice list. A checked
 * list position is therefore also the index into types. Next requires a checked row, then forwards
 * the order id, the unproductive flag, the chosen type's id and the typed description to the
 * signature screen.
 */
package btime.appcore.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import btime.appcore.R;
import btime.appcore.database.Database;
import btime.appcore.model.UnProductiveType;

import io.realm.RealmResults;

/**
 * Marks an order unproductive: the technician picks one of the reasons the sync stored and
 * describes it, then the customer signs. Opened on a cleared task with the order's id in
 * "serviceOrderId", so back returns to the main screen.
 */
public class UnProductiveActivity extends CoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unproductive);
        setToolbar(getString(R.string.title_unproductive).toUpperCase());

        final RealmResults<UnProductiveType> types = Database.getUnproductiveTypes(realm);
        // names[i] comes from types.get(i), so the checked position below picks the matching type.
        String[] names = new String[types.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = types.get(i).realmGet$name();
        }
        final ListView reasons = (ListView) findViewById(R.id.list_reasons);
        reasons.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));

        findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCheckedItemPosition gives INVALID_POSITION while no row is checked, which
                // triggers the alert instead of moving on.
                int chosen = reasons.getCheckedItemPosition();
                if (chosen == ListView.INVALID_POSITION) {
                    new AlertDialog.Builder(UnProductiveActivity.this, R.style.AppCompatAlertDialogStyle)
                            .setTitle(R.string.attention)
                            .setMessage(R.string.input_reason)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                } else {
                    Intent intent = new Intent(UnProductiveActivity.this, SignatureActivity.class);
                    // The id arrives under serviceOrderId and leaves under serviceOrder, the key
                    // SignatureActivity reads.
                    intent.putExtra("serviceOrder", getIntent().getStringExtra("serviceOrderId"));
                    intent.putExtra("unproductive", true);
                    intent.putExtra("reason", types.get(chosen).realmGet$id());
                    // The description is sent as typed and may be empty; only a reason is
                    // required.
                    intent.putExtra("reasonDescription", ((EditText) findViewById(R.id.et_description)).getText().toString());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity on a cleared task, so the screens that led here are discarded
        // rather than resumed.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
