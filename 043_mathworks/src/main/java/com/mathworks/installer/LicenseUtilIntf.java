package com.mathworks.installer;

/**
 * The installer's licence state as its pages see it: the File Installation Key typed or passed on
 * the command line, its check, and the kind of licence being installed.
 */
public interface LicenseUtilIntf {

    /**
     * Stores the File Installation Key as typed.
     */
    void setFIKstr(String fik);

    /**
     * Checks the stored key; on failure hands it to {@code invalidFIKHandler}, whose answer is
     * returned.
     */
    boolean processFIK(InvalidFIKHandler invalidFIKHandler);

    boolean isStudent();

    /**
     * Sets up a student installation, which needs no key.
     */
    void processStudent();

    boolean isNetwork();
}
