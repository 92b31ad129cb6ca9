/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.mathworks.mwt.table;

class Table$1 {
}
