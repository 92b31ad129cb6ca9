package com.mathworks.mlwidgets.tabcompletion;

/**
 * The state of the current tab completion: how many completions the engine found (-1 while a
 * message is listed, -4 for too many) and the text all of them add to the typed word.
 */
class CWTabContext {
    private static int sNumMatches = 0;
    private static String sFoundCompletion = "";

    private CWTabContext() {
    }

    static int getNumMatches() {
        return sNumMatches;
    }

    static void setNumberOfMatches(int num) {
        sNumMatches = num;
    }

    static String getFoundString() {
        return sFoundCompletion;
    }

    static void setFoundCompletion(String found) {
        sFoundCompletion = found;
    }
}
