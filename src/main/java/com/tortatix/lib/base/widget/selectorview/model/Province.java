/*
 * DBFlow row model holding just an id and a name, with no parent link.
 */
package com.tortatix.lib.base.widget.selectorview.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class Province extends BaseModel {

	public int id;
	public String	name;
}
