package com.mathworks.services.mlx;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Stand-in for the host's live-script package (OPC) helpers, in no part. Called members only.
 */
public final class OpcUtils {
    private OpcUtils() {
    }

    /** The image file's bytes in Base64, as a live script's package embeds them. */
    public static String getBase64Image(File imageFile) {
        try {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(imageFile.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
