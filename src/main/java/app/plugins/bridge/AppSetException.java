/*
 * Checked exception for App Set failures that carries only a message.
 */
package app.plugins.bridge;

public final class AppSetException extends Exception {
    public AppSetException(String message) {
        super(message);
    }
}
