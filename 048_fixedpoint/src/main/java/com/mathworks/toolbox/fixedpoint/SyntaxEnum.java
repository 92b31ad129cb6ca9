package com.mathworks.toolbox.fixedpoint;

/**
 * Combo items implement this so quoteSelection writes their locale-independent syntax text instead
 * of toString.
 */
public interface SyntaxEnum {
    /**
     * @return Return string value of the enum that can be used as a MATLAB syntax.
     */
    String toSyntaxString();
}
