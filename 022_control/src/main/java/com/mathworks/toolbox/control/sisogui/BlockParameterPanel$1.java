/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.toolbox.control.sisogui;

class BlockParameterPanel$1 {}
