package com.mathworks.toolbox.shared.computils.util;

import java.util.UUID;

/**
 * Makes the identifiers that {@link Unique} items return.
 */
public class UUIDGenerator {
    private UUIDGenerator() {
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }
}
