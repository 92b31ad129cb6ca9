/*
 * Declares a single method that returns MATLAB source text as a string.
 */
package com.mathworks.toolbox.slproject.project.util.codetip;

public interface MatlabCodeTip {
    public String generateCode();
}
