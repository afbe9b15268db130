/*
 * Carries no data; only its type tells it apart from other objects.
 */
package com.melletix.k9.ui.event;

public class LaunchLoginEvent {

    public LaunchLoginEvent() {
    }
}
