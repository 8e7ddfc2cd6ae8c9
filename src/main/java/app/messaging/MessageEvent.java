/*
 * Message delivery events, each holding a fixed integer code that getNumber returns; UNKNOWN_EVENT
 * uses code 0.
 */
package app.messaging;

public enum MessageEvent implements encoding.NumberedEnum
{
    UNKNOWN_EVENT(0), 
    MESSAGE_DELIVERED(1), 
    MESSAGE_OPEN(2);
    
    public final int value;
    
    private MessageEvent(final int value) {
        this.value = value;
    }
    
    @Override
    public final int getNumber() {
        return this.value;
    }
}
