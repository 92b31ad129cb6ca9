/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

class LOAxis$1 {}
