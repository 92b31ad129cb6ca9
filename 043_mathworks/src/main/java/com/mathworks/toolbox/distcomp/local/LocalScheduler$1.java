package com.mathworks.toolbox.distcomp.local;

/**
 * An empty package-private class with no members or behavior.
 */
class LocalScheduler$1 {
}
