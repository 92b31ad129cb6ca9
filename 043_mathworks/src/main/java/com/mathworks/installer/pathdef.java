package com.mathworks.installer;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders that the installed products add to the product's search path (its pathdef file).
 */
public final class pathdef {

    private static final List<String> folders = new ArrayList<String>();

    private pathdef() {
    }

    public static void resetData() {
        folders.clear();
    }
}
