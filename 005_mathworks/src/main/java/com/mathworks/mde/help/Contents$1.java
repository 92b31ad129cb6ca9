/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.mde.help;

class Contents$1 {}
