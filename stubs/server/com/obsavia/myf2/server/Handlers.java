// Backend stand-in (test scope): the app's real server can't be had, so this in-memory server
// answers its paths. Each area of the app puts its paths into one class implementing this.
package com.obsavia.myf2.server;

/**
 * One area's paths. List the class in {@link Areas#ALL} so every server registers it.
 */
public interface Handlers {
    void register(BackendServer server);
}
