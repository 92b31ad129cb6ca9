package com.mathworks.ide.desktop;

/**
 * FOR INTERNAL USE ONLY
 *
 * An interface for Desktop application.
 */
public interface DTApplication {
    /** Close returned by canExit means save me please */
    static int SAVE_ME = 1;
    /** Close returned by canExit means you save me please */
    static int DONT_SAVE_ME = 2;
    /** Application is an View application */
    static int VIEW_APP = 1;
    /** Application is an Document application */
    static int DOCUMENT_APP = 2;
}
