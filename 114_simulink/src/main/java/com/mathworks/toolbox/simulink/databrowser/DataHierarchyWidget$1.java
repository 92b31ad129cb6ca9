/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.mathworks.toolbox.simulink.databrowser;

class DataHierarchyWidget$1 {}
