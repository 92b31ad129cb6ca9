package com.mathworks.services.settings;

/*
 * Stand-in for the host's settings service (com.mathworks.services.settings, in no part): a tree of
 * named settings held in memory for the session. Called members only.
 */
public class SettingNameDuplicationException extends SettingException {
    public SettingNameDuplicationException(String message) {
        super(message);
    }
}
