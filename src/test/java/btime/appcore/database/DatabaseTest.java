/*
 * Tests Database's reads and writes on the default Realm under Robolectric. It covers which orders
 * count as pending, executed or running by status and search text, the order of an order's
 * checklists, which records the deletes keep, and that writes replace a record that has the same
 * id. The order helper builds unmanaged orders that the tests store through updateRealmObject.
 */
package btime.appcore.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import btime.appcore.model.CheckList;
import btime.appcore.model.Completed;
import btime.appcore.model.ServiceOrder;
import btime.appcore.model.User;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private Realm realm;

    @Before
    public void openStore() {
        realm = Realm.getDefaultInstance();
    }

    /**
     * The idByProvider is "OS-" plus the id, so a search can match on it. The address fields are
     * set to empty strings and createdAt gets a fixed value.
     */
    static ServiceOrder order(String id, String status, String service, String customer) {
        ServiceOrder order = new ServiceOrder();
        order.realmSet$id(id);
        order.realmSet$idByProvider("OS-" + id);
        order.realmSet$serviceStatus(status);
        order.realmSet$service(service);
        order.realmSet$customerName(customer);
        order.realmSet$customerAddress("");
        order.realmSet$customerAdressNumber("");
        order.realmSet$customerHeadquarters("");
        order.realmSet$createdAt("1700000000");
        return order;
    }

    /**
     * Ids are kept in iteration order, so the assertions also check the order in which results
     * come.
     */
    private static List<String> ids(Iterable<ServiceOrder> orders) {
        List<String> ids = new ArrayList<>();
        for (ServiceOrder order : orders) {
            ids.add(order.realmGet$id());
        }
        return ids;
    }

    @Test
    public void pendingAndExecutedOrdersFollowStatusAndSearchText() {
        // Ids 1 to 6 take these statuses in turn. Orders 1, 2 and 3 (open, accept, received) are
        // expected as pending, and 4, 5 and 6 (execution, pause, completed) as executed. Only
        // order 4 counts as running. Order 1 alone gets its own customer name, so a search on that
        // name can pick it out.
        String[] statuses = {"open", "accept", "received", "execution", "pause", "completed"};
        for (int i = 0; i < statuses.length; i++) {
            Database.updateRealmObject(realm, order("" + (i + 1), statuses[i], "Instalação", i == 0 ? "Padaria Sol" : "Mercado"));
        }
        assertEquals(List.of("1", "2", "3"), ids(Database.getReceivedServiceOrders(realm, "")));
        assertEquals(List.of("4", "5", "6"), ids(Database.getServiceOrdersExecuteds(realm, "")));
        assertEquals(List.of("4"), ids(Database.getServiceOrdersInRunningOn(realm)));

        // Pending orders match the service with its case, other fields without it.
        assertEquals(List.of(), ids(Database.getReceivedServiceOrders(realm, "instalação")));
        assertEquals(List.of("1", "2", "3"), ids(Database.getReceivedServiceOrders(realm, "Instalação")));
        // A lower-case word matches only order 1's customer, although the stored name starts with
        // capitals.
        assertEquals(List.of("1"), ids(Database.getReceivedServiceOrders(realm, "padaria")));
        // "os-2" is found only in "OS-2", so order 2 alone comes back.
        assertEquals(List.of("2"), ids(Database.getReceivedServiceOrders(realm, "os-2")));
        // Executed orders match the service without its case.
        assertEquals(List.of("4", "5", "6"), ids(Database.getServiceOrdersExecuteds(realm, "instalação")));
    }

    @Test
    public void checklistsOfAnOrderComeByCategoryOrderThenCategory() {
        ServiceOrder order = order("1", "execution", "Instalação", "Mercado");
        Database.updateRealmObject(realm, order);
        // Each row is id, categoryOrder and category. Ids c and b share categoryOrder "1" and so
        // come by category, "Acesso" before "Segurança". Id a, with "2", comes last, giving c, b,
        // a.
        String[][] items = {{"a", "2", "Elétrica"}, {"b", "1", "Segurança"}, {"c", "1", "Acesso"}};
        for (String[] item : items) {
            CheckList checkList = new CheckList();
            checkList.realmSet$internalId("1_" + item[0]);
            checkList.realmSet$id(item[0]);
            checkList.realmSet$categoryOrder(item[1]);
            checkList.realmSet$category(item[2]);
            checkList.realmSet$serviceOrder(order);
            Database.updateRealmObject(realm, checkList);
        }
        // This checklist belongs to order 2, so it must not show among order 1's checklists.
        CheckList other = new CheckList();
        other.realmSet$internalId("2_d");
        other.realmSet$serviceOrder(order("2", "execution", "", ""));
        Database.updateRealmObject(realm, other);

        List<String> order1 = new ArrayList<>();
        for (CheckList checkList : Database.getChecklists(realm, "1")) {
            order1.add(checkList.realmGet$id());
        }
        assertEquals(List.of("c", "b", "a"), order1);
    }

    @Test
    public void deletesKeepWhatTheyDoNotName() {
        Completed completed = new Completed();
        completed.realmSet$id("7");
        Database.updateRealmObject(realm, completed);
        // No order 7: nothing is deleted.
        Database.deleteCompleted(realm, "7");
        assertNotNull(Database.getCompleted(realm, "7"));

        // Once order 7 exists, deleteCompleted removes both the order and its Completed record.
        Database.updateRealmObject(realm, order("7", "completed", "", ""));
        Database.deleteCompleted(realm, "7");
        assertNull(Database.getServiceOrder(realm, "7"));
        assertNull(Database.getCompleted(realm, "7"));

        // With an order and a user stored, deleteAll leaves neither one behind.
        Database.updateRealmObject(realm, order("8", "open", "", ""));
        Database.updateRealmObject(realm, new User());
        Database.deleteAll(realm);
        assertNull(Database.getUser(realm));
        assertTrue(Database.getReceivedServiceOrders(realm, "").isEmpty());
    }

    @Test
    public void updatesReplaceByKey() {
        User user = new User();
        user.realmSet$id("1");
        user.realmSet$name("Ana");
        Database.updateRealmObject(realm, user);
        // This is the stored user read back. After the second write with id "1" it shows the new
        // name, and only one User remains, so the write replaced the record rather than adding
        // another.
        User held = Database.getUser(realm);
        User again = new User();
        again.realmSet$id("1");
        again.realmSet$name("Ana Souza");
        Database.updateRealmObject(realm, again);
        assertEquals("Ana Souza", held.realmGet$name());
        assertEquals(1, realm.where(User.class).findAll().size());

        Database.updateRealmObject(realm, order("1", "received", "", ""));
        // An id with no order gives null. For an existing order, the new status is both returned
        // and stored.
        assertNull(Database.updateStatusServiceOrder(realm, "99", "accept"));
        assertEquals("accept", Database.updateStatusServiceOrder(realm, "1", "accept").realmGet$serviceStatus());
        assertEquals("accept", Database.getServiceOrder(realm, "1").realmGet$serviceStatus());
    }
}
