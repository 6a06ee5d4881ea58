/*
 * Holds either a value or an exception, fixed at construction. A successful outcome has a null
 * exception.
 */
package com.welromex.ee.trans;

// The result of a task run on another thread: a value, or the exception that ended it.
public class Outcome<T> {

    private final T value;
    private final Exception exception;

    public Outcome(T value) {
        this.value = value;
        this.exception = null;
    }

    public Outcome(Exception exception) {
        this.value = null;
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
