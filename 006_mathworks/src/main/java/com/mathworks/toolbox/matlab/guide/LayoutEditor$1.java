/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.toolbox.matlab.guide;

class LayoutEditor$1
{
}
