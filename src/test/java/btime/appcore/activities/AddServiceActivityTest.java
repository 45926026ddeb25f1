/*
 * Robolectric tests of the new-order screen. Each test signs in, waits for the service and type
 * spinners to get adapters, and drives the form through its views and menu items. One fills every
 * field and checks the order the BackEnd received. The other checks the save alerts for a missing
 * customer and service, that the erase item empties the form, and that a type left on its hint is
 * sent empty.
 */
package btime.appcore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import btime.appcore.Await;
import btime.appcore.R;
import btime.appcore.SignedIn;

import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class AddServiceActivityTest {
    private AddServiceActivity activity;
    private AutoCompleteTextView client;
    private Spinner service, type;

    @Before
    public void open() throws Exception {
        SignedIn.carlos();
        activity = Robolectric.buildActivity(AddServiceActivity.class).setup().get();
        client = activity.findViewById(R.id.editClient);
        service = activity.findViewById(R.id.spinnerService);
        type = activity.findViewById(R.id.spinnerType);
        // Await keeps draining the main looper until both spinners have adapters, so the form is
        // complete before any test touches it.
        Await.until(() -> service.getAdapter() != null && type.getAdapter() != null);
    }

    /**
     * Types a search term and waits until the completion popup shows the expected name at the top,
     * then completes with that first entry as a tap on it would.
     */
    private void pick(String term, String name) {
        client.setText(term);
        Await.until(() -> client.isPopupShowing() && client.getAdapter().getItem(0).toString().equals(name));
        client.setListSelection(0);
        client.performCompletion();
    }

    private void choose(int serviceIndex, int typeIndex) {
        service.setSelection(serviceIndex);
        type.setSelection(typeIndex);
        // Idling runs the selection callbacks that setSelection queued before the test reads or
        // saves the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps save and returns the message of the latest dialog, which is the alert raised for the
     * first missing required field.
     */
    private String saveAlert() {
        shadowOf(activity).clickMenuItem(R.id.save_sign);
        Dialog alert = ShadowDialog.getLatestDialog();
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    private void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savesAnOrderForTheCustomerPickedFromTheBackEndsMatches() {
        // Before any choice, the service spinner shows its hint.
        assertEquals("Selecione o serviço", service.getSelectedItem().toString());
        assertEquals(2, service.getAdapter().getCount());
        pick("pa", "Padaria Pão Quente");
        // Picking a second customer replaces the first, so the field ends with the later name.
        pick("far", "Farmácia Saúde");
        assertEquals("Farmácia Saúde", client.getText().toString());
        // These positions must come back in the stored order as its service and service type.
        choose(1, 0);
        // The date dialog opens from this row, and confirming it opens the time dialog; together
        // they set the scheduling.
        activity.findViewById(R.id.rl_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2027, 0, 15);
        click(DialogInterface.BUTTON_POSITIVE);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        click(DialogInterface.BUTTON_POSITIVE);
        GregorianCalendar schedule = new GregorianCalendar(2027, 0, 15, 9, 30);
        // Compared through the default locale's short date-time format, so the check holds in
        // whatever locale the test runs.
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(schedule.getTime()),
                ((TextView) activity.findViewById(R.id.editDate)).getText().toString());
        ((TextView) activity.findViewById(R.id.et_obs)).setText("Trocar disjuntor");

        shadowOf(activity).clickMenuItem(R.id.save_sign);
        // The activity finishing is the signal that the save went through.
        Await.until(activity::isFinishing);

        List<Map<String, Object>> orders = BackEnd.orders(SignedIn.USERNAME);
        // The newest order of the signed-in user is the last one in the BackEnd's list.
        Map<String, Object> order = orders.get(orders.size() - 1);
        assertEquals("open", order.get("serviceStatus"));
        assertEquals("Farmácia Saúde", order.get("customerName"));
        assertEquals("Manutenção elétrica", order.get("service"));
        assertEquals("Preventiva", order.get("serviceType"));
        assertEquals("Trocar disjuntor", order.get("description"));
        // The BackEnd's scheduling is in seconds and the calendar's in milliseconds; dividing by
        // 60 and by 60000 brings both to whole minutes, so leftover seconds do not matter.
        assertEquals(schedule.getTimeInMillis() / 60000, (long) order.get("scheduling") / 60);
    }

    @Test
    public void saveAsksForTheCustomerAndServiceAndClearEmptiesTheForm() {
        // Counted first, so the test can show that the rejected saves sent nothing.
        int before = BackEnd.orders(SignedIn.USERNAME).size();
        // With nothing filled in, the customer alert comes first.
        assertEquals("Informe o cliente", saveAlert());
        pick("pa", "Padaria Pão Quente");
        assertEquals("Selecione o serviço", saveAlert());

        // These choices exist only to be wiped by the erase item below.
        choose(0, 1);
        ((TextView) activity.findViewById(R.id.et_obs)).setText("Trocar disjuntor");
        shadowOf(activity).clickMenuItem(R.id.erase_sign);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", client.getText().toString());
        assertEquals("Selecione o serviço", service.getSelectedItem().toString());
        assertEquals("Selecione o tipo de serviço", type.getSelectedItem().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.et_obs)).getText().toString());
        choose(0, 1);
        // After erasing, the customer is required again even with a service chosen.
        assertEquals("Informe o cliente", saveAlert());
        assertFalse(activity.isFinishing());
        // No rejected save added an order.
        assertEquals(before, BackEnd.orders(SignedIn.USERNAME).size());

        // A type left at its hint is not sent.
        choose(0, type.getAdapter().getCount());
        pick("pa", "Padaria Pão Quente");
        shadowOf(activity).clickMenuItem(R.id.save_sign);
        Await.until(activity::isFinishing);
        // The order at index before is the first one this test added, and its service type is
        // empty.
        assertEquals("", BackEnd.orders(SignedIn.USERNAME).get(before).get("serviceType"));
    }
}
