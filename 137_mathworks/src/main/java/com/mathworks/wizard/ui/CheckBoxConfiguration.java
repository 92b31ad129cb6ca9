/*
 * Four states that combine a check box's visibility with its selection.
 */
package com.mathworks.wizard.ui;

public enum CheckBoxConfiguration {
    SELECTED,
    VISIBLE_NOT_SELECTED,
    NOT_VISIBLE,
    NOT_VISIBLE_SELECTED;
    
}
