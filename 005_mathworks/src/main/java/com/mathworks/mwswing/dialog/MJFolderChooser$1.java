/*
 * Empty package-private class with no members, state or behavior.
 */
package com.mathworks.mwswing.dialog;

class MJFolderChooser$1 {}
