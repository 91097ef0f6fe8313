// Backend stand-in (test scope): the list of areas whose paths every BackendServer answers.
package com.obsavia.myf2.server;

import java.util.Arrays;
import java.util.List;

/**
 * Add one line per area (its Handlers class).
 */
public final class Areas {
    public static final List<Handlers> ALL = Arrays.<Handlers>asList(
            new UserHandlers(),
            new LoginHandlers(),
            new HomeHandlers(),
            new ApplyHandlers(),
            new UserCenterHandlers(),
            new CheckHandlers()
    );

    private Areas() {
    }
}
