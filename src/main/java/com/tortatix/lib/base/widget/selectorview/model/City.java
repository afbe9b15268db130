/*
 * DBFlow row model holding an id, a parent province_id and a name.
 */
package com.tortatix.lib.base.widget.selectorview.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class City extends BaseModel  {

	public int id;
	public int	province_id;
	public String	name;
}
