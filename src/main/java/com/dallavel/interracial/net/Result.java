package com.dallavel.interracial.net;

public class Result<T> {
    public final int status;
    public final String result;
    public final String error;
    public final T data;

    public Result(int status, String result, T data) {
        this.status = status;
        this.result = result;
        this.data = data;
        this.error = null;
    }

    public Result(int status, String result, String error) {
        this.status = status;
        this.result = result;
        this.data = null;
        this.error = error;
    }

    public boolean isSuccessful() {
        return status == 200;
    }
}
