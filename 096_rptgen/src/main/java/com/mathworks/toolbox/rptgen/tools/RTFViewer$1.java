/*
 * Declares an empty package-private class with no members.
 */
package com.mathworks.toolbox.rptgen.tools;

class RTFViewer$1 {
}
