/*
 * Checks calculateDistance. With no stored latitude it leaves distance at 0. Once coordinates are
 * stored it sets the distance from them to the customer. It keeps the previous distance when a
 * customer coordinate is NaN.
 */
package btime.appcore.model;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceOrderTest {

    @Test
    public void distanceNeedsAStoredLatitudeAndCustomerCoordinates() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("btime.appcore", 0);
        ServiceOrder order = new ServiceOrder();
        order.realmSet$customerlatitude(-23.5505);
        order.realmSet$customerLongitude(-46.6333);

        order.calculateDistance(preferences);
        assertEquals(0f, order.realmGet$distance(), 0f);

        // The two points differ only by 0.01 degree of latitude, about 0.01 × 111.2 km, or 1112 m,
        // within the allowed 5 m.
        preferences.edit().putFloat("latitude", -23.5605f).putFloat("longitude", -46.6333f).commit();
        order.calculateDistance(preferences);
        assertEquals(1112f, order.realmGet$distance(), 5f);

        order.realmSet$customerLongitude(Double.NaN);
        order.realmSet$distance(7f);
        order.calculateDistance(preferences);
        assertEquals(7f, order.realmGet$distance(), 0f);
    }
}
