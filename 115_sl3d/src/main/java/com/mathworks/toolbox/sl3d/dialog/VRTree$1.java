/*
 * Declares one empty class, visible only inside this package.
 */
package com.mathworks.toolbox.sl3d.dialog;

/**
 * No members exist beyond the implicit default constructor.
 */
class VRTree$1 {}
