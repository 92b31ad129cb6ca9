/*
 * Decides whether one character is accepted for a given field.
 */
package com.mathworks.toolbox.coder.proj.textfield;

public interface CharacterFilter {
    boolean accept(FormattedTextField field, char c);
}
