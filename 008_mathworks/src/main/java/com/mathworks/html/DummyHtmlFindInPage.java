package com.mathworks.html;

import java.util.Collection;

/**
 * Dummy <code>HtmlFindInPage</code>.  It does nothing.
 * <p/>
 * @see LightweightBrowser
 */
public class DummyHtmlFindInPage implements HtmlFindInPage {

    /**
     * {@inheritDoc}
     * This implementation does nothing.
     */
    public void find(final String findString, final Collection<FindOption> options, final HtmlDataListener<Boolean> callback) {
    }
}
