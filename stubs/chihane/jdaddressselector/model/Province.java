// Stand-in for JDAddressSelector (not served by the registry): only the members this app calls.
package chihane.jdaddressselector.model;

public class Province {
    public int id;
    public String name;
}
