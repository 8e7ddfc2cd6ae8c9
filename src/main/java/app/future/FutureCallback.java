/*
 * Callback for a future's outcome, with one method for a result value and one for a thrown
 * failure.
 */
package app.future;

public interface FutureCallback {
    void onFailure(Throwable throwable);

    void onSuccess(Object result);
}
