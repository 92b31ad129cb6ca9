/*
 * Creates a LogWriter for each call; creation can fail with an IOException.
 */
package com.mathworks.toolbox.shared.computils.logging;

import java.io.IOException;

public interface LogWriterFactory {
    LogWriter generate() throws IOException;
}
