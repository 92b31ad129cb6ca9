/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.ide.arrayeditor;

class ArrayView$1 {
}
