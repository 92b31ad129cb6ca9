/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.mwt;

class MWCombobox$1 {}
