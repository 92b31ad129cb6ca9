/*
 * A log sink: it hands out a PrintWriter and releases it on close.
 */
package com.mathworks.toolbox.shared.computils.logging;

import java.io.PrintWriter;

public interface LogWriter extends AutoCloseable {
    PrintWriter getPrintWriter();

    /**
     * close declares no checked exception, so try-with-resources needs no catch block.
     */
    void close();
}
