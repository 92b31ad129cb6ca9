/*
 * Declares an empty package-private class with no members.
 */
package com.mathworks.toolbox.matlab.guide;

class LayoutArea$1 {}
