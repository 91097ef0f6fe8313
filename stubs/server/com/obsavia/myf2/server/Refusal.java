// Backend stand-in (test scope): thrown by a handler to refuse a request.
package com.obsavia.myf2.server;

/**
 * Ends a request with {"state":state,"showMessage":message} (HTTP 200, as the app reads states
 * from the body).
 */
public class Refusal extends RuntimeException {
    public final int state;

    public Refusal(int state, String showMessage) {
        super(showMessage);
        this.state = state;
    }
}
