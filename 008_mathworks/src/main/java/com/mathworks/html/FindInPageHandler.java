package com.mathworks.html;

/**
 * Opens and closes the find bar of an HTML component (the Find action calls it).
 */
public interface FindInPageHandler {
    void openFindInPage();

    void closeFindInPage();
}
