package com.mathworks.services;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;

/*
 * Stand-in for the host's system services (com.mathworks.services.SystemServices, in no part):
 * a date and time in the user's locale; the charset a text file is written in. Called members only.
 */
public final class SystemServices {

    private SystemServices() {
    }

    public static String formatDateTime(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date);
    }

    /** The processors this machine has (the local cluster's default number of workers). */
    public static int getNumberOfProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The charset of the file's text: UTF-16 or UTF-8 where it starts with their byte order mark,
     * UTF-8 where its bytes are valid UTF-8, else this platform's default.
     */
    public static String detectCharset(File file) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return Charset.defaultCharset().name();
        }
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        try {
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return Charset.defaultCharset().name();
        }
    }
}
