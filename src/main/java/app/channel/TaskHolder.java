/*
 * Holds a single Runnable in a final field that is set once, at construction.
 */
package app.channel;

public final class TaskHolder
{
    public final Runnable task;
    
    public TaskHolder(final Runnable task) {
        this.task = task;
    }
}
