package com.mathworks.html;

/**
 * Hears that a browser shows another page.
 */
public interface PageChangedListener {
    void pageChanged(PageChangedEvent event);
}
