/*
 * Target platforms, each mapped to a fixed integer code through getNumber, with 0 for UNKNOWN_OS.
 */
package app.messaging;

public enum TargetOs implements encoding.NumberedEnum
{
    UNKNOWN_OS(0), 
    ANDROID(1), 
    IOS(2), 
    WEB(3);
    
    public final int value;
    
    private TargetOs(final int value) {
        this.value = value;
    }
    
    @Override
    public final int getNumber() {
        return this.value;
    }
}
