// Stand-in for JDAddressSelector (not served by the registry): only the members this app calls.
package chihane.jdaddressselector.model;

public class County {
    public int id;
    public String name;
}
