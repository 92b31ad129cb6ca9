/*
 * Reads and writes the editor's comment-wrapping settings through the Prefs service. These are
 * whether comments wrap automatically, the maximum comment width, and whether wrapping starts from
 * the start of the comment. Each getter and its setter build the same stored name by prefixing the
 * key with "Editor".
 */
package com.mathworks.widgets.text.matlab.comment;

import com.mathworks.services.Prefs;

/**
 * {@code CommentWrappingPreferences} provides data-access methods for user
 * preferences related to comment wrapping.
 */
public class CommentWrappingPreferences {
    /**
     * These are bare key names; every access prepends "Editor", giving for example
     * "EditorMaxCommentWidth".
     */
    private static final String MAX_COMMENT_WIDTH_PREF_KEY = "MaxCommentWidth";
    private static final String AUTO_WRAP_COMMENTS_PREF_KEY = "AutoWrapComments";
    private static final String WRAP_FROM_START_OF_COMMENT_PREF_KEY = "WrapCommentsFromStartOfComment";

    private CommentWrappingPreferences() { }

    public static void setAutowrappingComments(final boolean autoWrap) {
        Prefs.setBooleanPref("Editor" + AUTO_WRAP_COMMENTS_PREF_KEY, autoWrap);
    }

    public static boolean isAutowrappingComments() {
        // Auto-wrapping is on when no preference has been stored.
        return Prefs.getBooleanPref("Editor" + AUTO_WRAP_COMMENTS_PREF_KEY, true);
    }

    public static void setMaximumCommentWidth(final int width) {
        Prefs.setIntegerPref("Editor" + MAX_COMMENT_WIDTH_PREF_KEY, width);
    }

    public static int getMaximumCommentWidth() {
        // If no preference is set, use a default of 75 characters.
        return Prefs.getIntegerPref("Editor" + MAX_COMMENT_WIDTH_PREF_KEY, 75);
    }

    public static void setWrapFromStartOfComment(final boolean wrapFromStart) {
        Prefs.setBooleanPref("Editor" + WRAP_FROM_START_OF_COMMENT_PREF_KEY, wrapFromStart);
    }

    public static boolean isWrapFromStartOfComment() {
        // Wrapping from the start of the comment is off when no preference has been stored.
        return Prefs.getBooleanPref("Editor" + WRAP_FROM_START_OF_COMMENT_PREF_KEY, false);
    }
}
