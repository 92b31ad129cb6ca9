/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

class UserPrompt$1 {
}
