/*
 * Callback taking either an error with a details map or one serializable success result.
 */
package app.channel;

import java.io.Serializable;
import java.util.HashMap;

public interface ResultSink
{
    void error(final String message, final HashMap details);
    
    void success(final Serializable result);
}
