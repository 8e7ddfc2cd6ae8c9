/*
 * Forwards outcomes to a method result: each ResultSink error becomes an error with a fixed code,
 * and success values pass through unchanged.
 */
package app.channel;

import methodchannel.MethodResult;

import com.dexterous.flutterlocalnotifications.i_2;

import java.io.Serializable;
import java.util.HashMap;

public final class ResultWrapper implements ResultSink, i_2
{
    public final MethodResult result;
    
    public ResultWrapper(final MethodResult result) {
        this.result = result;
    }
    
    @Override
    public final void error(final String message, final HashMap details) {
        this.result.error("sqlite_error", message, details);
    }
    
    @Override
    public final void h() {
        // Reports a second, concurrent permission request as an error with no details.
        this.result.error("permissionRequestInProgress", "Another permission request is already in progress", null);
    }
    
    @Override
    public final void p(final boolean value) {
        // The boolean is boxed and sent as the success value.
        this.result.success(value);
    }
    
    @Override
    public final void success(final Serializable serializable) {
        this.result.success(serializable);
    }
}
