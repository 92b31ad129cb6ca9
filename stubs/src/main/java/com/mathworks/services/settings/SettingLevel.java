package com.mathworks.services.settings;

/*
 * Stand-in for the host's settings library (com.mathworks.services.settings.SettingLevel), not
 * served by any registry: the layer a setting value is stored in. A value set at one level is
 * read back until it is unset there.
 */
public enum SettingLevel {
    FACTORY,
    USER,
    SESSION
}
