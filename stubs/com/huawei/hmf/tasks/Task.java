// Stand-in for Huawei's HMF tasks library (not served by any registry here): a task that is
// already complete; a listener added to it is called at once.
package com.huawei.hmf.tasks;

public class Task<TResult> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
