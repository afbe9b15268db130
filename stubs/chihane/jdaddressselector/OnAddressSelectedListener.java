// Stand-in for JDAddressSelector (not served by the registry): only the members this app calls.
package chihane.jdaddressselector;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

public interface OnAddressSelectedListener {
    /** The chosen place; the levels below the last one the provider had are null. */
    void onAddressSelected(Province province, City city, County county, Street street);
}
