/*
 * Groups an executor, a fetch source, a request provider and a callback list into one immutable
 * object. RunnableDispatcher kind 0 posts a task built from it through the callback list.
 */
package app.dispatch;

import backend.FetchSource;
import callbacklists.CallbackList;

import java.util.concurrent.Executor;

public final class ExecutorBundle
{
    public final CallbackList callbacks;
    public final Executor executor;
    public final FetchSource fetcher;
    public final RequestProvider provider;
    
    public ExecutorBundle(final Executor executor, final FetchSource fetcher, final RequestProvider requestProvider, final CallbackList callbacks) {
        this.executor = executor;
        this.fetcher = fetcher;
        this.provider = requestProvider;
        this.callbacks = callbacks;
    }
}
