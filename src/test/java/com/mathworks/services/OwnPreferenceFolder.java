package com.mathworks.services;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import java.nio.file.Files;

/**
 * Gives each test class (each runs in a JVM of its own) a preference folder of its own, so that no
 * test reads what another wrote; a test that names its own folder ("prefdir") keeps it.
 * Registered for every test through JUnit's extension auto-detection.
 */
public class OwnPreferenceFolder implements BeforeAllCallback {

    @Override
    public void beforeAll(ExtensionContext context) throws Exception {
        if (System.getProperty("prefdir") == null) {
            System.setProperty("prefdir", Files.createTempDirectory("prefs").toString());
        }
    }
}
