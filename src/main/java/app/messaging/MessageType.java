/*
 * Kinds of message, each holding a fixed integer code that getNumber returns; UNKNOWN holds 0 and
 * the others hold 1 to 3.
 */
package app.messaging;

public enum MessageType implements encoding.NumberedEnum
{
    UNKNOWN(0), 
    DATA_MESSAGE(1), 
    TOPIC(2), 
    DISPLAY_NOTIFICATION(3);
    
    public final int value;
    
    private MessageType(final int value) {
        this.value = value;
    }
    
    @Override
    public final int getNumber() {
        return this.value;
    }
}
