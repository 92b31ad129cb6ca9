package com.mathworks.toolbox.shared.slsf_desktop_integration;

import java.io.IOException;
import java.util.zip.ZipInputStream;

/**
 * Callback for one part of a packaged file: called with the archive positioned at that part's entry.
 */
public interface ReadDetails {
    void read(ZipInputStream inputStream) throws IOException;
}
