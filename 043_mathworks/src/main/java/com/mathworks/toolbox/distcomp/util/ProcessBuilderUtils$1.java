/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.toolbox.distcomp.util;

class ProcessBuilderUtils$1 {
}
