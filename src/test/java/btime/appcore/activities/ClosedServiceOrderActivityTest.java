/*
 * Robolectric tests for the closed-order screen, which lists orders whose service ended within a
 * chosen date range and narrows them by a search term. Each test signs in first and opens the
 * activity, then waits until the RecyclerView has its first adapter. Each answer from the back end
 * installs a new adapter instance, so awaitNewList treats a change of adapter identity as "the
 * answer arrived". pick drives the platform date picker and counts the AsyncTasks this starts,
 * which lets a test tell whether a request was sent at all.
 */
package btime.appcore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import btime.appcore.Await;
import btime.appcore.R;
import btime.appcore.SignedIn;
import btime.appcore.adapters.ClosedServiceOrderAdapter;
import btime.appcore.model.ServiceOrder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class ClosedServiceOrderActivityTest {
    /**
     * Short date in the default locale; the default start date on screen is compared against this
     * format.
     */
    private static final DateFormat DAY = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Short date and time; the row timestamps are compared against this format.
     */
    private static final DateFormat TIME = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    private ClosedServiceOrderActivity activity;
    private RecyclerView list;
    private View screen;

    @Before
    public void open() throws Exception {
        SignedIn.carlos();
        activity = Robolectric.buildActivity(ClosedServiceOrderActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
        screen = activity.getWindow().getDecorView();
        // The first load is asynchronous, so every test starts only once a filled list is in
        // place.
        Await.until(() -> list.getAdapter() != null);
    }

    /**
     * Reads the ids straight from the adapter's data in adapter order, so the result does not
     * depend on which rows are laid out.
     */
    private List<String> shown() {
        List<String> ids = new ArrayList<>();
        for (ServiceOrder order : ((ClosedServiceOrderAdapter) list.getAdapter()).serviceOrders) {
            ids.add(order.realmGet$idByProvider());
        }
        return ids;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Picks the day daysFromNow away in the field's date picker; returns the background tasks it started. */
    private long pick(int field, int daysFromNow) {
        // getTaskCount is the executor's running total of scheduled tasks, so the difference
        // before and after the pick is the number of background requests it started.
        long sent = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getTaskCount();
        activity.findViewById(field).performClick();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls across month and year ends; for example, -60 lands about two months
        // back.
        day.add(Calendar.DAY_OF_MONTH, daysFromNow);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work, including the date handler and any alert it raises,
        // before the tasks are counted.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getTaskCount() - sent;
    }

    /**
     * The old adapter is captured before the action runs, so the wait ends only when a different
     * instance replaces it.
     */
    private void awaitNewList(Runnable action) {
        RecyclerView.Adapter<?> old = list.getAdapter();
        action.run();
        Await.until(() -> list.getAdapter() != old);
    }

    @Test
    public void listsTheOrdersEndedThisMonthThenInANewRangeNarrowedByTheSearch() {
        Calendar first = Calendar.getInstance();
        // The first day of the current month, which is expected as the default start of the range.
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(DAY.format(first.getTime()), text(screen, R.id.startDate));
        List<String> ended = new ArrayList<>();
        for (Map<String, Object> order : BackEnd.orders(SignedIn.USERNAME)) {
            // The back end's endDate is in seconds, so it is compared with the month start
            // converted from milliseconds (divided by 1000).
            if (order.get("serviceStatus").equals("ended") && (long) order.get("endDate") >= first.getTimeInMillis() / 1000) {
                ended.add((String) order.get("idByProvider"));
            }
        }
        assertEquals(ended, shown());

        // The pick must start at least one request; going 60 days back brings orders 90 to 92 into
        // range.
        awaitNewList(() -> assertNotEquals(0, pick(R.id.rl_start, -60)));
        assertEquals(Arrays.asList("OS-90", "OS-91", "OS-92"), shown());
        // Lets the RecyclerView lay out its rows so that a view holder exists for position 0.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        Map<String, Object> order = BackEnd.orders(SignedIn.USERNAME).stream().filter(o -> o.get("id").equals("90")).findFirst().get();
        assertEquals("Instalação de ar-condicionado", text(row, R.id.textProjectName));
        assertEquals("Rede Bom Preço", text(row, R.id.textCustomerName));
        assertEquals("Mercado Bom Preço Paulista", text(row, R.id.textCustomerFilial));
        assertEquals("OS-90", text(row, R.id.textOrderService));
        assertEquals("Avenida Paulista, 900", text(row, R.id.textAddress));
        // createdAt comes back as a string while startDate and endDate are numbers; all three are
        // seconds and are multiplied by 1000 before formatting.
        assertEquals(TIME.format(Long.parseLong((String) order.get("createdAt")) * 1000), text(row, R.id.textOpenDate));
        assertEquals(TIME.format((long) order.get("startDate") * 1000), text(row, R.id.txt_inicio));
        assertEquals(TIME.format((long) order.get("endDate") * 1000), text(row, R.id.txt_fim));

        // Typing alone sends the search; no submit is pressed before the new list is awaited.
        awaitNewList(() -> ((TextView) activity.findViewById(R.id.search_view)).setText("anual"));
        assertEquals(Arrays.asList("OS-92"), shown());

        // A term typed while a request is in flight is asked for once that request is answered.
        ((TextView) activity.findViewById(R.id.search_view)).setText("escritório");
        ((TextView) activity.findViewById(R.id.search_view)).setText("estoque");
        // The second term leads to a list only after the first request has been answered, so the
        // test polls until the expected result appears.
        Await.until(() -> shown().equals(Arrays.asList("OS-91")));
    }

    @Test
    public void aStartAfterTheEndOrAnEndBeforeTheStartIsRefusedAndNothingIsSent() {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        String start = text(screen, R.id.startDate);
        String end = text(screen, R.id.endDate);

        // A start one day ahead is expected to fall after the shown end date; a result of 0 means
        // no request was started.
        assertEquals(0, pick(R.id.rl_start, 1));
        assertEquals("A data inicial deve ser anterior à data final",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // Forty days back is earlier than any first of the month, which is at most 30 days ago, so
        // this end falls before the start.
        assertEquals(0, pick(R.id.rl_end, -40));
        assertEquals("A data inicial deve ser anterior à data final",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        assertEquals(start, text(screen, R.id.startDate));
        assertEquals(end, text(screen, R.id.endDate));
        // Receiving the same adapter instance shows that no list was loaded after either refused
        // pick.
        assertSame(adapter, list.getAdapter());
    }
}
