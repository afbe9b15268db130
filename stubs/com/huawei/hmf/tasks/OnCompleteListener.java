// Stand-in for Huawei's HMF tasks library (not served by any registry here).
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
