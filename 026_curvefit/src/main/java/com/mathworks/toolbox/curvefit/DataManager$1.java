/*
 * Declares an empty package-private class with no members.
 */
package com.mathworks.toolbox.curvefit;

class DataManager$1 {}
