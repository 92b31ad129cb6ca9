package com.mathworks.toolbox.rptgenxmlcomp.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Writes the messages to standard output. The stream it hands out leaves standard output open when
 * it is closed after each message.
 */
public class StdOutMessageHandler extends EventBroadcastingMessageHandler {

    @Override
    protected PrintStream getPrintStream() {
        return new PrintStream(new FilterOutputStream(System.out) {
            @Override
            public void close() throws IOException {
                flush();
            }
        }, true);
    }
}
