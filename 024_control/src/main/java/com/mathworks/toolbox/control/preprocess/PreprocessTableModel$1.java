/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.toolbox.control.preprocess;

class PreprocessTableModel$1 { }
