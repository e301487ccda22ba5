package de.galbetra.app.util;

/**
 * Result of a background task: either its result or the exception it threw.
 */
public class AsyncTaskResult<T> {
    private final T result;
    private final Exception error;

    public AsyncTaskResult(T result) {
        this.result = result;
        this.error = null;
    }

    public AsyncTaskResult(Exception error) {
        this.result = null;
        this.error = error;
    }

    public T getResult() {
        return result;
    }

    /** Null if the task succeeded. */
    public Exception getError() {
        return error;
    }
}
