/*
 * Turns a plain map into a channel call: the method name, the arguments and the availability check
 * all read entries of that map. Outcomes go to a holder created with the call. The two envelope
 * methods later copy that holder's fields into a new map and append it to the caller's list. When
 * noResult is true, no envelope is ever appended.
 */
package app.channel;

import app.channel2.ChannelBase;

import app.camera.ViewModelProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MapMethodCall extends ChannelBase
{
    public final Map arguments;
    public final ViewModelProvider result;
    public final boolean noResult;
    
    public MapMethodCall(final Map arguments, final boolean noResult) {
        super(1);
        // A fresh holder for each call, returned as the ResultSink and later read by both envelope
        // methods.
        this.result = new ViewModelProvider(2, false);
        this.arguments = arguments;
        this.noResult = noResult;
    }
    
    @Override
    public final Object getArgument(final String key) {
        return this.arguments.get(key);
    }
    
    @Override
    public final String getStatement() {
        // The method name is stored under the "method" key, and a non-String value there throws
        // ClassCastException.
        return (String)this.arguments.get("method");
    }
    
    @Override
    public final boolean hasNoResult() {
        return this.noResult;
    }
    
    @Override
    public final ResultSink getMessenger() {
        return this.result;
    }
    
    @Override
    public final boolean isAvailable() {
        // Availability depends only on whether the key is present, so a transactionId mapped to
        // null still counts.
        return this.arguments.containsKey("transactionId");
    }
    
    /**
     * Adds an error entry with code, message and data only when noResult is false; otherwise the
     * list is left unchanged.
     */
    public final void putErrorEnvelope(final ArrayList list) {
        if (!this.noResult) {
            final HashMap<String, HashMap<String, String>> hashMap = new HashMap<String, HashMap<String, String>>();
            final HashMap data = new HashMap();
            final ViewModelProvider result = this.result;
            // The appended entry has the form {"error": {"code", "message", "data"}}, taken
            // straight from the holder's current fields.
            data.put("code", (String)result.code);
            data.put("message", (String)result.message);
            data.put("data", (HashMap)result.data);
            hashMap.put("error", data);
            list.add(hashMap);
        }
    }
    
    /**
     * Uses the same noResult check as the error envelope, so an entry is added only when
     * noResult is false.
     */
    public final void putResultEnvelope(final ArrayList list) {
        if (!this.noResult) {
            final HashMap value = new HashMap();
            // The appended entry is a single-key map {"result": value}, holding whatever the
            // holder's result field contains at this moment.
            value.put("result", (Serializable)this.result.result);
            list.add(value);
        }
    }
}
