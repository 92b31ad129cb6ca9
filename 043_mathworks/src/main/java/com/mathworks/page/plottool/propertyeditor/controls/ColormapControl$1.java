/*
 * Declares an empty package-private class with no members.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

class ColormapControl$1 {
}
