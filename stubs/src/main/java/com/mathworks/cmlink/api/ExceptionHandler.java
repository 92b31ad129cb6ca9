package com.mathworks.cmlink.api;

/*
 * Stand-in for the host's source-control link API interface (com.mathworks.cmlink.api, in no part):
 * where a source-control adapter hands the exceptions it meets. Called members only.
 */
public interface ExceptionHandler {
    void handle(Exception exception, String title);

    void handle(Exception exception, boolean enableHTML, String title);

    void log(Exception exception, String title);
}
