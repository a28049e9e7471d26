/* Replacement for the maker's applet event: a table execution has started or stopped. */
package com.simagis.model.applet;

public class ProcessEvent {
    /** The thread that runs the execution. */
    public final Thread thread;

    public ProcessEvent(Thread thread) {
        this.thread = thread;
    }
}
