package com.mathworks.util.event;

/*
 * Stand-in for the host library interface com.mathworks.util.event.GlobalEventListener (not in any
 * part). Called members only: told the name of a program-wide event.
 */
public interface GlobalEventListener {
    void actionPerformed(String eventName);
}
