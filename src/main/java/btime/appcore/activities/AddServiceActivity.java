/*
 * Screen for creating a new service order: the user picks a client through a server-backed
 * autocomplete, a service and an optional service type from server-filled spinners, and a schedule
 * via chained date and time dialogs. Spinner contents load in onResume, client suggestions load on
 * each non-empty text change through clientWatcher and requestClient, and the save menu item runs
 * submit, which checks the selections and posts them to the new-order endpoint. Each spinner ends
 * with a hint entry whose id is "-1", and submit treats that id as "nothing chosen".
 */
package btime.appcore.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import btime.appcore.R;
import btime.appcore.Urls;
import btime.appcore.adapters.AddServiceSpinnerAdapter;
import btime.appcore.adapters.SpinnerItem;
import btime.appcore.asynctasks.RequestAsyncTask;
import btime.appcore.connection.Connection;
import btime.appcore.model.Search;
import btime.appcore.utils.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddServiceActivity extends CoreActivity {
    /**
     * Holds the chosen date and time; it starts at the moment the screen was created, so that
     * value is sent if the user never opens the pickers.
     */
    private Calendar schedule;
    private Animation ALPHA_ANIMATION;
    private AutoCompleteTextView editClient;
    /**
     * client is set only by picking an autocomplete entry and cleared by the erase action; service
     * follows the service spinner selection.
     */
    private Search client, service;
    /**
     * Optional; submit sends it only when it is set and is not the hint entry.
     */
    Search serviceType;
    /**
     * The client search in flight, or null; while it is non-null, new keystrokes do not start
     * another search.
     */
    private RequestAsyncTask requestAsyncTask;
    Spinner spinnerService, spinnerType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schedule = Calendar.getInstance();
        setContentView(R.layout.addservice_activity);

        ALPHA_ANIMATION = AnimationUtils.loadAnimation(this, R.anim.alpha_anim);
        // Reset so the animation starts from its first frame when first played on the date row.
        ALPHA_ANIMATION.reset();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_add_service).toUpperCase());

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        editClient = (AutoCompleteTextView) findViewById(R.id.editClient);

        spinnerService = (Spinner) findViewById(R.id.spinnerService);
        spinnerType = (Spinner) findViewById(R.id.spinnerType);

        spinnerService.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected SpinnerItem wraps the Search in its text field; selecting the hint
                // entry stores the "-1" Search, which submit rejects.
                service = ((SpinnerItem) spinnerService.getAdapter().getItem(i)).text;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                serviceType = ((SpinnerItem) spinnerType.getAdapter().getItem(i)).text;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        editClient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                client = (Search) editClient.getAdapter().getItem(i);
                // The watcher is detached while the chosen name is written, because setText would
                // otherwise fire onTextChanged and start a new search that reopens the dropdown.
                editClient.removeTextChangedListener(clientWatcher);
                editClient.setText(client.name);
                editClient.dismissDropDown();
                editClient.addTextChangedListener(clientWatcher);
                // Any search still running is cancelled and cleared so its response cannot replace
                // the adapter after the user has already chosen.
                if (requestAsyncTask != null) {
                    requestAsyncTask.cancel(true);
                    requestAsyncTask = null;
                }
            }
        });

        editClient.addTextChangedListener(clientWatcher);

        findViewById(R.id.rl_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(ALPHA_ANIMATION);

                // The date dialog opens on the current schedule value, and confirming it opens a
                // time dialog, so both parts are updated in one flow.
                DatePickerDialog dpd = new DatePickerDialog(AddServiceActivity.this, R.style.AppCompatAlertDialogStyle, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                        // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is
                        // stored unchanged.
                        schedule.set(Calendar.YEAR, year);
                        schedule.set(Calendar.MONTH, monthOfYear);
                        schedule.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        TimePickerDialog tpd = new TimePickerDialog(AddServiceActivity.this, R.style.AppCompatAlertDialogStyle, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, final int hourOfDay, final int minute) {
                                schedule.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                schedule.set(Calendar.MINUTE, minute);
                                Locale locale;

                                // From API 24 the primary locale comes from the locale list; older
                                // releases only expose the single deprecated locale field.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    locale = getResources().getConfiguration().getLocales().get(0);
                                } else {
                                    //noinspection deprecation
                                    locale = getResources().getConfiguration().locale;
                                }

                                ((TextView) findViewById(R.id.editDate)).setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(schedule.getTime()));
                            }
                        }, schedule.get(Calendar.HOUR_OF_DAY), schedule.get(Calendar.MINUTE), true);
                        tpd.show();
                    }
                }, schedule.get(Calendar.YEAR), schedule.get(Calendar.MONTH), schedule.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each spinner loads once per activity; once its adapter is set, later resumes skip the
        // request.
        if (spinnerService.getAdapter() == null) {
            requestService(spinnerService, Urls.SEARCH_SERVICE, getString(R.string.input_service));
        }

        if (spinnerType.getAdapter() == null) {
            requestService(spinnerType, Urls.SEARCH_SERVICE_TYPE, getString(R.string.input_type));
        }
    }

    /**
     * Sends the current text as the search term; the suggestions replace the autocomplete adapter
     * and the dropdown is shown.
     */
    private void requestClient() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("term", editClient.getEditableText().toString());

        // Only one client search runs at a time: text typed while a request is running is not
        // searched until a later keystroke after the response arrives.
        if (requestAsyncTask == null) {
            requestAsyncTask = new RequestAsyncTask(this, Urls.SEARCH_CUSTOMER, params, new RequestAsyncTask.ServiceListener() {

                @Override
                public void onResponse(final int statusResponse, final String responseText) {
                    Log.d("response",responseText);

                    // Any other status leaves the previous suggestions in place.
                    if (statusResponse == 200) {
                        ArrayList<Search> searchs = new ArrayList<>();
                        try {
                            JSONArray jsonArray = new JSONObject(responseText).optJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element of the "data" array becomes a Search from its id
                                // and name strings; optString yields an empty string when a key is
                                // absent.
                                Search search = new Search(jsonArray.optJSONObject(i).optString("id"),
                                        jsonArray.optJSONObject(i).optString("name"));
                                searchs.add(search);
                            }

                            ArrayAdapter<Search> autoCompleteAdapter = new ArrayAdapter<>(AddServiceActivity.this, android.R.layout.simple_dropdown_item_1line, searchs);

                            editClient.setAdapter(autoCompleteAdapter);
                            editClient.showDropDown();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Cleared after every response, whatever its status, so the next keystroke may
                    // start a fresh search.
                    requestAsyncTask = null;
                }
            }).setInBackground();
            requestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Fills the given spinner from the endpoint, with no parameters, and adds the hint text as a
     * trailing placeholder entry.
     */
    private void requestService(final Spinner spinner, String url, final String hint) {
        HashMap<String, Object> params = new HashMap<>();

        // A local variable, so this spinner request is separate from the client-search field and
        // is not cancelled when a client is picked.
        RequestAsyncTask requestAsyncTask = new RequestAsyncTask(this, url, params, new RequestAsyncTask.ServiceListener() {

            @Override
            public void onResponse(final int statusResponse, final String responseText) {
                Log.d("response",responseText);

                if (statusResponse == 200) {
                    ArrayList<SpinnerItem> searchs = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONObject(responseText).optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Search search = new Search(jsonArray.optJSONObject(i).optString("id"),
                                    jsonArray.optJSONObject(i).optString("name"));
                            searchs.add(new SpinnerItem(search, false));
                        }
                        // The hint is appended last with id "-1"; for example, three services from
                        // the server give four entries, with the hint at index 3.
                        searchs.add(new SpinnerItem(new Search("-1", hint), true));

                        AddServiceSpinnerAdapter autoCompleteAdapter = new AddServiceSpinnerAdapter(AddServiceActivity.this, android.R.layout.simple_dropdown_item_1line, searchs);

                        spinner.setAdapter(autoCompleteAdapter);
                        // Selecting the last index shows the hint first, which also fires the
                        // selection listener and sets service or serviceType to the "-1" entry.
                        spinner.setSelection(searchs.size() - 1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setInBackground();
        requestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private TextWatcher clientWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Empty text, such as after clearing the field, starts no search.
            if (charSequence.length() > 0) {
                requestClient();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, including ones that match neither branch.
        if (item.getItemId() == R.id.save_sign) {
            submit();
        } else if (item.getItemId() == R.id.erase_sign) {
            // The watcher is detached so clearing the text does not start a client search.
            editClient.removeTextChangedListener(clientWatcher);
            editClient.setText("");
            editClient.addTextChangedListener(clientWatcher);
            client = null;
            if (spinnerService.getAdapter() != null) {
                spinnerService.setSelection(spinnerService.getAdapter().getCount());
            }
            if (spinnerType.getAdapter() != null) {
                spinnerType.setSelection(spinnerType.getAdapter().getCount());
            }
            ((TextView) findViewById(R.id.editDate)).setText("");
            ((EditText) findViewById(R.id.et_obs)).setText("");
        }
        return true;
    }

    /**
     * Requires a picked client and a real service; otherwise it shows an alert naming the missing
     * input and sends nothing.
     */
    private void submit() {
        if (client == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(R.string.attention);
            builder.setMessage(R.string.input_client);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        } else if (service == null || service.id.equals("-1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(R.string.attention);
            builder.setMessage(R.string.input_service);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        } else {
            // Without a connection the request is not built and only a toast is shown.
            if (Connection.isConnected(this)) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("service", service.id);
                params.put("customer", client.id);
                if (serviceType != null && !serviceType.id.equals("-1")) {
                    params.put("serviceType", serviceType.id);
                }
                // Both times are sent in whole seconds: 1,500,000,000,123 ms becomes 1,500,000,000
                // after integer division, dropping the milliseconds.
                params.put("scheduling", schedule.getTimeInMillis() / 1000);
                // dateTime is when the request is created, while scheduling is the time the user
                // picked.
                params.put("dateTime", Calendar.getInstance().getTimeInMillis() / 1000);
                params.put("description", ((EditText) findViewById(R.id.et_obs)).getEditableText().toString());


                new RequestAsyncTask(AddServiceActivity.this, Urls.NEW, params, new RequestAsyncTask.ServiceListener() {

                    @Override
                    public void onResponse(final int statusResponse, final String responseText) {
                        // Only a 200 response closes the screen; any other status keeps the form
                        // filled so the user can try again.
                        if (statusResponse == 200) {
                            finish();
                        } else {
                            Toast.makeText(AddServiceActivity.this, getString(R.string.error_sth_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // The menu supplies the save_sign and erase_sign items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.add_service, menu);

        return true;
    }
}
