package com.mathworks.toolbox.control.spreadsheet;

/**
 * The engine-side object behind an import view: it takes the view's commands (a list selection, a
 * popup menu choice) as two strings.
 */
public interface varbrowserObject {

    public void javasend(String command, String arg);
}
