/*
 * DBFlow row model holding an id, a parent county_id and a name.
 */
package com.tortatix.lib.base.widget.selectorview.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class Street extends BaseModel  {

	public int id;
	public int	county_id;
	public String	name;
}
