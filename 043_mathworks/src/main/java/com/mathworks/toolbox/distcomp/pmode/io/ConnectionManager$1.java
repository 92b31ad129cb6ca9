/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

class ConnectionManager$1 {}
