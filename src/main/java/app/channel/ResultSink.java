package app.channel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Receives the single outcome of a call, either an error with details or a success value.
 */
public interface ResultSink
{
    void error(final String p0, final HashMap p1);
    
    void success(final Serializable p0);
}
