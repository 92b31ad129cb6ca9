/*
 * Declares an empty package-private class that has no members.
 */
package com.mathworks.installer;

class UninstallerSizeCalculator$1 {
}
