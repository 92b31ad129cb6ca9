/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.mathworks.toolbox.matlab.guide.palette;

class LOControlWrapper$1 {
}
