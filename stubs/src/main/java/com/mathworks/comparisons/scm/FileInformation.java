/*
 * Stand-in for the host comparison tool's file of a merge (com.mathworks.comparisons.scm.FileInformation).
 */
package com.mathworks.comparisons.scm;

import java.io.File;

public interface FileInformation {
    File getFile();
}
