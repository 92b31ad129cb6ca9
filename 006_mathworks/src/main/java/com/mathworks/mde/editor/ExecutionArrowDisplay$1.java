/*
 * Declares an empty package-private class with no members.
 */
package com.mathworks.mde.editor;

class ExecutionArrowDisplay$1 {}
