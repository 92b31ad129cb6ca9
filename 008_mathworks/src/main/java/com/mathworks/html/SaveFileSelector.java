/*
 * Chooses a File to save to and returns it.
 */
package com.mathworks.html;

import java.io.File;

public interface SaveFileSelector {
    File selectFile();
}
