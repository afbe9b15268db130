/*
 * Checked exception whose message is the given missing property name.
 */
package com.tortatix.push.base.exception;

public class MissPropertyException extends Exception {

	public MissPropertyException(String propertyName){
		super(propertyName);
	}
}
