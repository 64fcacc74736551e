// Stand-in for MobSDK / MobLink (com.mob, not served here): result of an SDK operation.
package com.mob;

public abstract class OperationCallback<T> {
    public void onComplete(T data) {
    }
}
