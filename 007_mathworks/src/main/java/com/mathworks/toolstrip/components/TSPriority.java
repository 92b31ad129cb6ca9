package com.mathworks.toolstrip.components;

/**
 * Which controls keep their labels longest when a section shrinks.
 */
public enum TSPriority {
    LOW, NORMAL, HIGH
}
