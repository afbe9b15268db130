/*
 * Selectable list item; each constructor sets the title plus either selected or id, leaving the
 * other at false or null.
 */
package com.tortatix.lib.base.model.mail;

public class CommonItemBean {

	public String title;

	public String subtitle;

	public String id;

	public boolean selected;

	public CommonItemBean(String title, boolean selected){
		this.title = title;
		this.selected = selected;
	}

	public CommonItemBean(String title,String id){
		this.title = title;
		this.id = id;
	}

}
