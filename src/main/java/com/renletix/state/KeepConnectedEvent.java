package com.renletix.state;

public class KeepConnectedEvent extends Event {
    public KeepConnectedEvent(String source) {
        // The event is named "KeepConnected", with no data and both flags false.
        super(source, "KeepConnected", null, false, false);
    }
}
