/*
 * Declares an empty package-private class with no members.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

class JobRunner$1 {}
