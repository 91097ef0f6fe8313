// Backend stand-in (test scope): a path handler of the in-memory server.
package com.obsavia.myf2.server;

/**
 * Answers one request. The returned object (an {@link Answer} or any bean) is sent as JSON with
 * HTTP 200; return null when the handler has sent its own answer (e.g. an image). Throw a
 * {@link Refusal} to answer {"state":n,"showMessage":"..."}.
 */
public interface Route {
    Object handle(Exchange ex) throws Exception;
}
