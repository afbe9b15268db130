/*
 * Callback reporting that opening succeeded, or the failure code otherwise.
 */
package com.tortatix.push.base;

public interface OpenCallback {
    void openSuccess();
    void openFail(int code);
}
