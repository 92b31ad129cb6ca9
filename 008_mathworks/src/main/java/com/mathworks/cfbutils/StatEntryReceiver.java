/*
 * Callback through which NativeCfb.listFiles and findFilesWindows deliver each StatEntry.
 */
package com.mathworks.cfbutils;

public interface StatEntryReceiver {
    boolean receive(StatEntry entry);
}
