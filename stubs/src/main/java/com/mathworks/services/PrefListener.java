package com.mathworks.services;

import java.util.EventListener;

/*
 * Stand-in for the host library interface com.mathworks.services.PrefListener (not in any part).
 * Called members only.
 */
public interface PrefListener extends EventListener {
    void prefChanged(PrefEvent event);
}
