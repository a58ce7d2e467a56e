/*
 * Event built from a source text, the fixed text "Timer", no data and two false flags.
 */
package com.renletix.state;

public class TimerEvent extends Event {
    public TimerEvent(String source) {
        super(source, "Timer", null, false, false);
    }
}
