// Stand-in for Fast Android Networking (not served here): the result of a request.
package com.androidnetworking.common;

public class ANResponse<T> {
    private final T result;
    private final boolean success;

    public ANResponse(T result, boolean success) {
        this.result = result;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }
}
