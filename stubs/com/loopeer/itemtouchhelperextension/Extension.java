// Stand-in for ItemTouchHelperExtension (not served by the registry): only the members this app calls.
package com.loopeer.itemtouchhelperextension;

/** A ViewHolder whose row slides open to show actions of this width. */
public interface Extension {
    float getActionWidth();
}
