package com.mathworks.ddux;

/**
 * The kinds of user-interface elements and events that UIEventLog records.
 */
public class ddux {
    private ddux() {
    }

    public enum ElementType {
        BUTTON, PANEL
    }

    public enum EventType {
        CLICK, COLUMN_SORT, SELECTION_CHANGED, SET_DESCRIPTION, SET_UNITS
    }
}
