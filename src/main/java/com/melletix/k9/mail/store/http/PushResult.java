/*
 * An empty type with no fields or methods.
 */
package com.melletix.k9.mail.store.http;

public class PushResult {
}
