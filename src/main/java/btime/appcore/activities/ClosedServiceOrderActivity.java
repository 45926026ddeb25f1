/*
 * Shows a list of closed service orders fetched from the server for a date range and a search
 * term. onCreate sets the range to run from the first day of the current month until now, wires
 * two date pickers and a search field, and makes the first request. Each accepted date change and
 * each change to the search text calls requestServiceOrders. That method posts the dates and the
 * term through a RequestAsyncTask and lets only one request run at a time. A 200 response goes to
 * ParseTask, which turns the JSON into ServiceOrder objects off the main thread and then replaces
 * the list's adapter.
 */
package btime.appcore.activities;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import btime.appcore.R;
import btime.appcore.Urls;
import btime.appcore.adapters.ClosedServiceOrderAdapter;
import btime.appcore.asynctasks.RequestAsyncTask;
import btime.appcore.connection.Connection;
import btime.appcore.model.ServiceOrder;
import btime.appcore.utils.ImageUtils;

import co.moonmonkeylabs.realmsearchview.ClearableEditText;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * startDate, endDate and the search text form the filter shared by both date listeners, the text
 * watcher and requestServiceOrders. requestAsyncTask and requestAgain together keep requests to
 * one at a time.
 */
public class ClosedServiceOrderActivity extends CoreActivity {
    private RecyclerView recyclerView;
    private RequestAsyncTask requestAsyncTask;
    /**
     * Set when requestServiceOrders is called while a request is in flight. Being a single flag,
     * any number of such calls collapse into one follow-up request, which reads the dates and text
     * as they are at that moment.
     */
    private boolean requestAgain;
    private ClearableEditText searchView;
    /**
     * Both keep the time of day at which they were set, not midnight, and the date checks below
     * compare full instants.
     */
    private Calendar startDate, endDate;
    /**
     * Loaded once; the same Animation instance plays on whichever date row is tapped.
     */
    private Animation ALPHA_ANIMATION;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.closed_service_order);

        ((ImageView) findViewById(R.id.labelScheduling))
                .setImageDrawable(
                        ImageUtils.getDrawableColored(
                                this,
                                R.drawable.ic_date_range_black_24dp
                        )
                );

        ((ImageView) findViewById(R.id.ic_2))
                .setImageDrawable(
                        ImageUtils.getDrawableColored(
                                this,
                                R.drawable.ic_date_range_black_24dp
                        )
                );

        ALPHA_ANIMATION = AnimationUtils.loadAnimation(this,R.anim.alpha_anim);
        ALPHA_ANIMATION.reset();

        // Only the day moves to the month's first, so the hour and minutes stay at the current
        // time. For example, opened at 14:30 on the 20th, the range starts on the 1st at 14:30 and
        // ends at the moment of opening.
        startDate = Calendar.getInstance();
        startDate.set(Calendar.DAY_OF_MONTH, startDate.getActualMinimum(Calendar.DAY_OF_MONTH));

        endDate = Calendar.getInstance();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(
                getString(R.string.menu_order_service_closed).toUpperCase()
        );
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // From API 24 (Android N) the configuration holds a list of locales, and the first entry
        // is the preferred one. Older versions expose a single locale field.
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }

        ((TextView) findViewById(R.id.startDate))
                .setText(
                        DateFormat.getDateInstance(DateFormat.SHORT, locale)
                                .format(startDate.getTime())
                );

        ((TextView) findViewById(R.id.endDate))
                .setText(
                        DateFormat.getDateInstance(DateFormat.SHORT, locale)
                                .format(endDate.getTime())
                );

        // Tapping the start row opens a picker set to the current startDate. The chosen day is
        // accepted only if it lies strictly before endDate.
        findViewById(R.id.rl_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(ALPHA_ANIMATION);
                DatePickerDialog dpd = new DatePickerDialog(ClosedServiceOrderActivity.this, R.style.AppCompatAlertDialogStyle,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // temp starts from now and only year, month and day are replaced,
                                // so it carries the current time of day. Choosing the same
                                // calendar day as endDate therefore gives an instant later than
                                // endDate, and the choice is rejected.
                                Calendar temp = Calendar.getInstance();
                                temp.set(Calendar.YEAR, year);
                                temp.set(Calendar.MONTH, monthOfYear);
                                temp.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                // On success the new instant is copied into the existing startDate
                                // object, which the pickers and the request read, and a new
                                // request is made. On failure startDate keeps its value, so the
                                // label written below keeps showing the previous start date.
                                if (temp.before(endDate)) {
                                    startDate.setTimeInMillis(temp.getTimeInMillis());
                                    requestServiceOrders();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ClosedServiceOrderActivity.this, R.style.AppCompatAlertDialogStyle);
                                    builder.setTitle(R.string.attention);
                                    builder.setMessage(R.string.error_date);
                                    builder.setPositiveButton(R.string.ok, null);
                                    builder.show();
                                }


                                ((TextView) findViewById(R.id.startDate))
                                        .setText(
                                                DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())
                                                        .format(startDate.getTime())
                                        );
                            }
                        },
                        startDate.get(Calendar.YEAR),
                        startDate.get(Calendar.MONTH),
                        startDate.get(Calendar.DAY_OF_MONTH));

                dpd.show();
            }
        });


        // Mirror of the start row: the chosen day must lie strictly after startDate. Picking the
        // same calendar day as startDate still passes, because temp carries the current time,
        // which is later than the time stored in startDate.
        findViewById(R.id.rl_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(ALPHA_ANIMATION);
                DatePickerDialog dpd = new DatePickerDialog(ClosedServiceOrderActivity.this, R.style.AppCompatAlertDialogStyle,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                Calendar temp = Calendar.getInstance();
                                temp.set(Calendar.YEAR, year);
                                temp.set(Calendar.MONTH, monthOfYear);
                                temp.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                if (temp.after(startDate)) {
                                    // endDate is updated in place. The label below is rewritten
                                    // from it in both branches, so a rejected pick leaves the
                                    // previous end date on screen.
                                    endDate.setTimeInMillis(temp.getTimeInMillis());
                                    requestServiceOrders();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ClosedServiceOrderActivity.this, R.style.AppCompatAlertDialogStyle);
                                    builder.setTitle(R.string.attention);
                                    builder.setMessage(R.string.error_date);
                                    builder.setPositiveButton(R.string.ok, null);
                                    builder.show();
                                }

                                ((TextView) findViewById(R.id.endDate))
                                        .setText(
                                                DateFormat.getDateInstance(DateFormat.SHORT, locale)
                                                        .format(endDate.getTime())
                                        );
                            }
                        },
                        endDate.get(Calendar.YEAR),
                        endDate.get(Calendar.MONTH),
                        endDate.get(Calendar.DAY_OF_MONTH));

                dpd.show();

            }
        });

        searchView = (ClearableEditText) findViewById(R.id.search_view);
        searchView.setClearDrawable(
                ImageUtils.getDrawableColored(
                        this,
                        R.drawable.ic_cancel_black_18dp
                )
        );
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change of the text. Typing a word quickly sends one request for
                // the first letter, then, through requestAgain, one more with the text as it is
                // when that response arrives.
                requestServiceOrders();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // Must stay after searchView is assigned, since requestServiceOrders reads its text. This
        // first call loads the default range with an empty term.
        requestServiceOrders();
    }

    /**
     * Sends the current filter only when a connection is reported. Offline it shows a toast and
     * sets no flag, so nothing is sent later on its own.
     */
    private void requestServiceOrders() {
        if (Connection.isConnected(this)) {
            // Only one request runs at a time. A call made while requestAsyncTask is set is
            // remembered, so fast typing or a date change during a request is asked for once the
            // first response arrives.
            if (requestAsyncTask == null) {
                HashMap<String, Object> params = new HashMap<>();
                // dates are sent in seconds
                params.put("startDate", startDate.getTimeInMillis() / 1000);
                params.put("endDate", endDate.getTimeInMillis() / 1000);
                // The term is sent exactly as typed, with no trimming, and an empty field sends an
                // empty string.
                params.put("term", searchView.getEditableText().toString());
                requestAsyncTask = new RequestAsyncTask(
                        this,
                        Urls.CHAMADOS_CONCLUIDOS,
                        params,
                        new RequestAsyncTask.ServiceListener() {
                            @Override
                            public void onResponse(int statusResponse, final String responseText) {
                                // Only status 200 is parsed. Any other status shows a generic
                                // error and leaves the list already on screen unchanged.
                                if (statusResponse == 200) {
                                    // Parsing runs on the thread pool rather than in this
                                    // callback. ParseTask sets the adapter itself when it
                                    // finishes.
                                    new ParseTask(responseText).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    Toast.makeText(
                                            ClosedServiceOrderActivity.this,
                                            getString(R.string.error_sth_went_wrong),
                                            Toast.LENGTH_LONG
                                    ).show();
                                }

                                // Cleared in both branches, after the parse task is started, so
                                // the next requestServiceOrders call can send again, and a change
                                // made meanwhile is sent now. A response that never arrives leaves
                                // the field set, and later calls send nothing.
                                requestAsyncTask = null;
                                // The flag is cleared before the new call, so that request starts
                                // with a clean flag and later changes can set it again.
                                if (requestAgain) {
                                    requestAgain = false;
                                    requestServiceOrders();
                                }
                            }
                        }
                );
                requestAsyncTask.setInBackground();
                requestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                requestAgain = true;
            }
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds one ServiceOrder per element of the response's data array, in array order. Missing
     * keys follow org.json's opt rules: optString gives an empty string, optLong gives 0 and
     * optDouble gives NaN, so a missing coordinate becomes NaN rather than 0. An empty data array
     * gives an empty list.
     */
    static ArrayList<ServiceOrder> parseServiceOrders(JSONObject result) {
        JSONArray data = result.optJSONArray("data");
        JSONObject jsonOrder;
        ServiceOrder serviceOrder;
        ArrayList<ServiceOrder> serviceOrders = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            jsonOrder = data.optJSONObject(i);

            serviceOrder = new ServiceOrder();
            serviceOrder.realmSet$id(jsonOrder.optString("id"));
            serviceOrder.realmSet$idByProvider(jsonOrder.optString("idByProvider"));
            serviceOrder.realmSet$createdAt(jsonOrder.optString("createdAt"));
            // scheduling is read as a number, as are startDate and endDate below, while createdAt
            // stays the string sent by the server.
            serviceOrder.realmSet$scheduling(jsonOrder.optLong("scheduling"));
            serviceOrder.realmSet$description(jsonOrder.optString("description"));
            serviceOrder.realmSet$serviceStatus(jsonOrder.optString("serviceStatus"));
            serviceOrder.realmSet$serviceType(jsonOrder.optString("serviceType"));
            serviceOrder.realmSet$service(jsonOrder.optString("service"));
            serviceOrder.realmSet$customerName(jsonOrder.optString("customerName"));
            serviceOrder.realmSet$customerPostcode(jsonOrder.optString("customerPostcode"));
            serviceOrder.realmSet$customerAddress(jsonOrder.optString("customerAddress"));
            serviceOrder.realmSet$customerAdressNumber(jsonOrder.optString("customerAdressNumber"));
            serviceOrder.realmSet$customerComplement(jsonOrder.optString("customerComplement"));
            serviceOrder.realmSet$customerNeighborhood(jsonOrder.optString("customerNeighborhood"));
            serviceOrder.realmSet$customerCity(jsonOrder.optString("customerCity"));
            serviceOrder.realmSet$customerState(jsonOrder.optString("customerState"));
            serviceOrder.realmSet$startDate(jsonOrder.optLong("startDate"));
            serviceOrder.realmSet$endDate(jsonOrder.optLong("endDate"));
            serviceOrder.realmSet$customerCountry(jsonOrder.optString("customerCountry"));
            // Both coordinates are read with optDouble, so numeric strings are converted and
            // anything else becomes NaN.
            serviceOrder.realmSet$customerlatitude(jsonOrder.optDouble("customerLatitude"));
            serviceOrder.realmSet$customerLongitude(jsonOrder.optDouble("customerLongitude"));
            serviceOrder.realmSet$customerPhoneNumber(jsonOrder.optString("customerPhoneNumber"));
            serviceOrder.realmSet$customerPhoneNumber2(jsonOrder.optString("customerPhoneNumber2"));
            serviceOrder.realmSet$customerCellNumber(jsonOrder.optString("customerCellNumber"));
            serviceOrder.realmSet$customerCellNumber2(jsonOrder.optString("customerCellNumber2"));
            serviceOrder.realmSet$customerHeadquarters(jsonOrder.optString("customerHeadquarters"));
            serviceOrder.realmSet$customerPictureSrc(jsonOrder.optString("customerPictureSrc"));
            serviceOrders.add(serviceOrder);
        }
        return serviceOrders;
    }

    /**
     * Parses one response body in the background and installs the result on the main thread. Each
     * instance is created by the response listener and run once.
     */
    private class ParseTask extends AsyncTask<Void, Void, Void> {
        private String responseText;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step completes.
         */
        private ArrayList<ServiceOrder> list;

        public ParseTask(String responseText) {
            this.responseText = responseText;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // If the text is not valid JSON, the exception is only printed and list stays
                // null. That null is what onPostExecute then passes to the adapter.
                list = parseServiceOrders(new JSONObject(responseText));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A new adapter replaces the old one each time, so the list shows only the latest
            // parsed response. Two ParseTasks running at once on the thread pool set the adapter
            // in the order they finish.
            recyclerView.setAdapter(
                    new ClosedServiceOrderAdapter(
                            ClosedServiceOrderActivity.this,
                            list
                    )
            );
        }
    }

}
