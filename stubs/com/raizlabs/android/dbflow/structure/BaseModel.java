// Stand-in for DBFlow (not served by the registry): only the members this app calls.
package com.raizlabs.android.dbflow.structure;

/** The base class of DBFlow table models; the app's models use none of its persistence. */
public class BaseModel {
}
