/*
 * DBFlow row model holding an id, a parent city_id and a name.
 */
package com.tortatix.lib.base.widget.selectorview.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class County extends BaseModel  {

	public int id;
	public int	city_id;
	public String	name;
}
