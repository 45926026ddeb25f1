/*
 * The menu handler gates save(): a non-blank name and a non-empty signature are both required,
 * checked in that order, and each failure shows its own alert. save writes the signature PNG
 * first. Only if that succeeds does it store the Completed row, set the order to completed, start
 * a sync and return to a fresh main screen. The erase action only clears the drawing.
 */
package btime.appcore.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import btime.appcore.MyApplication;
import btime.appcore.R;
import btime.appcore.asynctasks.SyncronizationAsyncTask;
import btime.appcore.customviews.SignatureView;
import btime.appcore.database.Database;
import btime.appcore.model.Completed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * The last step of an order, finished or unproductive: the customer signs and the technician
 * types who received the service. Saving keeps the signature in the order's folder, stores the
 * Completed record that the upload sends, and hands the order to a sync. Opened with the order's
 * id in "serviceOrder", and for an unproductive order "unproductive", "reason" and
 * "reasonDescription".
 */
public class SignatureActivity extends CoreActivity {

    private SignatureView signatureView;
    private EditText employeeName, employeeCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        setToolbar(getString(R.string.signature).toUpperCase());
        signatureView = (SignatureView) findViewById(R.id.signature);
        employeeName = (EditText) findViewById(R.id.et_employee_name);
        employeeCode = (EditText) findViewById(R.id.et_employee_code);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_service, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_sign) {
            // A name of only spaces fails this check. The name stored later is the untrimmed text.
            if (employeeName.getText().toString().trim().isEmpty()) {
                showAlert(R.string.input_employee_name);
            } else if (signatureView.isEmpty()) {
                showAlert(R.string.input_sign);
            } else {
                save();
            }
        } else if (item.getItemId() == R.id.erase_sign) {
            signatureView.clear();
        }
        return true;
    }

    private void showAlert(int message) {
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.attention)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void save() {
        String serviceOrderId = getIntent().getStringExtra("serviceOrder");
        // The order's folder, which the upload deletes once the back end has the order.
        File folder = new File(getFilesDir(), serviceOrderId);
        folder.mkdirs();
        // The file name is fixed, so saving again for the same order overwrites the earlier
        // signature.
        File sign = new File(folder, "sign.png");
        try {
            // An IOException while opening or closing the file stops save before anything is
            // stored. The screen stays open for another try.
            FileOutputStream out = new FileOutputStream(sign);
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            signatureView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_sth_went_wrong), Toast.LENGTH_LONG).show();
            return;
        }

        Completed completed = new Completed();
        completed.realmSet$id(serviceOrderId);
        // Current time in whole seconds, the same unit MainActivity uses for the Received row.
        completed.realmSet$datetime(Calendar.getInstance().getTimeInMillis() / 1000);
        completed.realmSet$employeeName(employeeName.getText().toString());
        // An empty code field leaves employeeCode unset instead of storing an empty value.
        if (employeeCode.getText().length() > 0) {
            completed.realmSet$employeeCode(employeeCode.getText().toString());
        }
        // When opened from the checklist, these extras are absent: unproductive defaults to false,
        // and getStringExtra gives null for reason and reasonDescription.
        completed.realmSet$unproductive(getIntent().getBooleanExtra("unproductive", false));
        completed.realmSet$reason(getIntent().getStringExtra("reason"));
        completed.realmSet$reasonDescription(getIntent().getStringExtra("reasonDescription"));
        completed.realmSet$signPath(sign.getAbsolutePath());
        Database.updateRealmObject(realm, completed);
        // The Completed row and the status change are both written before the sync is started
        // below.
        Database.updateStatusServiceOrder(realm, serviceOrderId, "completed");
        new SyncronizationAsyncTask((MyApplication) getApplication()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task drops the checklist or unproductive screens behind this one, so back
        // cannot return to the finished order.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
