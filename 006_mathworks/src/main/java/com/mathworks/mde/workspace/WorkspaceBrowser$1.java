/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.mathworks.mde.workspace;

class WorkspaceBrowser$1 {}
