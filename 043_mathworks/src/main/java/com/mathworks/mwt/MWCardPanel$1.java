/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.mwt;

class MWCardPanel$1 {
}
