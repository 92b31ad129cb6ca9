/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

class WorkerPool$1
{
}
