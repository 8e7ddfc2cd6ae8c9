/*
 * Wraps a method request and its result callback as a channel call. The name and arguments are
 * read from the request. Outcomes go through a ResultWrapper that is built once, in the
 * constructor.
 */
package app.channel;

import methodchannel.MethodRequest;
import methodchannel.MethodResult;

import app.channel2.ChannelBase;

import java.util.Map;

import org.json.JSONObject;

public final class ObjectMethodCall extends ChannelBase
{
    public final MethodRequest request;
    public final ResultWrapper resultAdapter;
    
    public ObjectMethodCall(final MethodRequest request, final MethodResult result) {
        super(1);
        this.request = request;
        // Every error sent through this adapter carries the fixed code sqlite_error, whatever the
        // message.
        this.resultAdapter = new ResultWrapper(result);
    }
    
    @Override
    public final Object getArgument(final String key) {
        return this.request.getArgument(key);
    }
    
    @Override
    public final String getStatement() {
        return this.request.method;
    }
    
    @Override
    public final ResultSink getMessenger() {
        return this.resultAdapter;
    }
    
    @Override
    public final boolean isAvailable() {
        // The arguments may be null, a Map or a JSONObject. Null gives false, and any other type
        // throws ClassCastException instead of returning.
        final Object arguments = this.request.arguments;
        boolean hasTransactionId;
        if (arguments == null) {
            hasTransactionId = false;
        }
        else if (arguments instanceof Map) {
            hasTransactionId = ((Map)arguments).containsKey("transactionId");
        }
        else {
            if (!(arguments instanceof JSONObject)) {
                throw new ClassCastException();
            }
            hasTransactionId = ((JSONObject)arguments).has("transactionId");
        }
        return hasTransactionId;
    }
}
