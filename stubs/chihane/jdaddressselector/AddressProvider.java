// Stand-in for JDAddressSelector (not served by the registry): only the members this app calls.
package chihane.jdaddressselector;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import java.util.List;

/**
 * Supplies each level of an AddressSelector, now or later, through the receiver. An empty or null
 * list ends the selection at the level above; by default there are no counties and no streets.
 */
public interface AddressProvider {
    void provideProvinces(AddressReceiver<Province> addressReceiver);

    void provideCitiesWith(int provinceId, AddressReceiver<City> addressReceiver);

    default void provideCountiesWith(int cityId, AddressReceiver<County> addressReceiver) {
        addressReceiver.send(null);
    }

    default void provideStreetsWith(int countyId, AddressReceiver<Street> addressReceiver) {
        addressReceiver.send(null);
    }

    interface AddressReceiver<T> {
        void send(List<T> data);
    }
}
