/*
 * Single-method callback that receives one boolean about whether something is shown.
 */
package com.melletix.k9.listener;

public interface OnSoftKeyWordShowListener {
    void hasShow(boolean b);
}
