/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.mathworks.toolbox.eml;

class EMLEditorExecutionArrowDisplay$1 {}
