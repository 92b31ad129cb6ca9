package com.mathworks.wizard.ui.laf;

/**
 * The Swing defaults the wizard sets, which it can put back as they were.
 */
interface UIDefaultsTable {

    void setProperty(String key, Object value);

    Object getProperty(String key);

    void undo();
}
