package com.mathworks.activationclient.model.message;

/**
 * An error for the user: its title and text.
 */
public class ErrorMessage implements ActivationMessage {
    private final String title;
    private final String message;

    public ErrorMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
