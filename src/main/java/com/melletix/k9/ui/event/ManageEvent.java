/*
 * Carries one public flag that starts false; the constructor leaves it unset.
 */
package com.melletix.k9.ui.event;

public class ManageEvent {

    public boolean showCheckbox;

    public ManageEvent() {
    }
}
