/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.widgets;

class SyntaxTextField$1
{
}
