package com.mathworks.services;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Initialises the JDK's MouseEvent class before a test opens a window: a test that makes the first
 * MouseEvent on the event thread while the X toolkit's thread meets the window's first crossing event
 * deadlocks in the JDK (each thread waits for the other's lock or class initialisation).
 * Registered for every test through JUnit's extension auto-detection.
 */
public class MouseEventClassFirst implements BeforeAllCallback {

    @Override
    public void beforeAll(ExtensionContext context) throws Exception {
        Class.forName("java.awt.event.MouseEvent");
    }
}
