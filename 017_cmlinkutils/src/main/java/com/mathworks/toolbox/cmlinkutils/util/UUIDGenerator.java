package com.mathworks.toolbox.cmlinkutils.util;

import java.util.UUID;

/**
 * Does nothing but generate universally unique IDs.
 */
public class UUIDGenerator {
    private UUIDGenerator() {

    }

    public static String generateUUID() {
        // A fresh random (version 4) UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }
}
