/*
 * Sorts log messages into commands, plain output and errors. Each constant has a style class name,
 * and its text color comes from MatlabPrefWatcher: the foreground color for commands and output,
 * and the error color for errors. messageTypeFromClass maps a class name back to a constant and
 * returns OUTPUT when nothing matches.
 */
package com.mathworks.toolbox.coder.proj.logui;

import com.mathworks.toolbox.coder.widgets.MatlabPrefWatcher;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

enum MessageType {
    COMMAND("msgCommand") {
        @Override Color getTextColor() {
            return MatlabPrefWatcher.getForeground();
        }
    },
    OUTPUT("msgOutput") {
        @Override Color getTextColor() {
            return MatlabPrefWatcher.getForeground();
        }
    },
    ERROR("msgError") {
        @Override Color getTextColor() {
            return MatlabPrefWatcher.getErrorColor();
        }
    };

    private final String fStyleClass;

    private MessageType(String argStyleClass) {
        fStyleClass = argStyleClass;
    }

    /**
     * Adds a leading dot to the class name, so ERROR gives ".msgError".
     */
    String getStyleSelector() {
        return '.' + fStyleClass;
    }

    String getStyleClass() {
        return fStyleClass;
    }

    abstract Color getTextColor();

    private static String getTwoDigitHex(int i) {
        String hex = Integer.toHexString(i);
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    @NotNull
    static MessageType messageTypeFromClass(@Nullable final String sampleClass) {
        String style = sampleClass;
        if (style != null && style.length() > 1) {
            if (style.startsWith(".")) { // Strip leading dot from class if present.
                style = style.substring(1);
            }
            for (MessageType messageType : values()) {
                if (messageType.getStyleClass().equals(style)) {
                    return messageType;
                }
            }
        }
        return OUTPUT;
    }
}
