package com.mathworks.project.impl.logui;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the host's deployment project framework (LogFileDisplay): a process log written to an HTML file,
 * a line a message; called members only.
 */
public class LogFileDisplay implements LogDisplay {
    private final PrintWriter fOut;
    private final StringBuilder fText = new StringBuilder();

    public LogFileDisplay(File file) throws IOException {
        fOut = new PrintWriter(file, StandardCharsets.UTF_8.name());
        fOut.println("<html><body><pre>");
    }

    public void clear() {
    }

    public void flush() {
        fOut.flush();
    }

    public void setLive(boolean live) {
    }

    public void setText(String text) {
        fText.append(text).append('\n');
        fOut.println(escape(text));
    }

    public void write(LogMessage message) {
        fText.append(message.getLine()).append('\n');
        fOut.println(escape(message.getLine()));
    }

    /** The lines written so far. */
    public String getText() {
        return fText.toString();
    }

    public void close() {
        fOut.println("</pre></body></html>");
        fOut.close();
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
