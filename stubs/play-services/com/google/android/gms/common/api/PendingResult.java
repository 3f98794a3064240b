// Stand-in for Google Play services PendingResult: here the call has already finished, so it holds its result.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    @Override
    public String toString() {
        return "PendingResult{" + result + "}";
    }
}
