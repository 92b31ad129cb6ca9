package org.cef.callback;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * the items of a context menu. Called members only. */
import java.util.ArrayList;
import java.util.List;

public class CefMenuModel {
    private final List<String> fItems = new ArrayList<String>();

    public boolean clear() {
        fItems.clear();
        return true;
    }
}
