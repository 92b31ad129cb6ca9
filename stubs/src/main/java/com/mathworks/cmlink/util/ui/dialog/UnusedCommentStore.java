package com.mathworks.cmlink.util.ui.dialog;

/* Stand-in for the host's source-control link library (not in any part): the commit comment the user typed but did not use, kept for the next commit dialog. */
public final class UnusedCommentStore {

    private static final UnusedCommentStore INSTANCE = new UnusedCommentStore();

    private volatile String fComment;

    private UnusedCommentStore() {
    }

    public static UnusedCommentStore getInstance() {
        return INSTANCE;
    }

    public String get() {
        return fComment;
    }

    public void set(String comment) {
        fComment = comment;
    }

    public void wipe() {
        fComment = null;
    }
}
