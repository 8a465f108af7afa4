// Stand-in for the response model of the company HTTP library "Soul".
package com.ys.soul.model;

/** Converted body, or on failure a null body and the exception. */
public class Response<T> {
    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
