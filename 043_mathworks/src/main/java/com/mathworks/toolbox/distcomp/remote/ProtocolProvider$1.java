/*
 * Declares an empty package-private class with no members.
 */
package com.mathworks.toolbox.distcomp.remote;

class ProtocolProvider$1 {
}
