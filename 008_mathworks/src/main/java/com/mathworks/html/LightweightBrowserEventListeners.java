/*
 * Holds three listener lists, for page changes, status text and title changes, and dispatches
 * events to them on the Swing event dispatch thread. Adds and notifications lock the instance.
 * Each queued dispatch takes a snapshot of its list under the same lock when it runs, so callbacks
 * execute without holding the lock and may add listeners safely. Page events without a URL or with
 * a data URL are dropped. Titles that are null or that parse as data URLs are delivered as empty
 * strings.
 */
package com.mathworks.html;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class LightweightBrowserEventListeners
{
    /**
     * Plain ArrayLists, so every access is guarded by this object's lock, including the snapshot
     * copies taken on the event thread.
     */
    private final List<PageChangedListener> fPageChangedListeners = new ArrayList<PageChangedListener>();
    private final List<StatusTextListener> fStatusTextListeners = new ArrayList<StatusTextListener>();
    private final List<HtmlDataListener<String>> fTitleChangeListeners = new ArrayList<HtmlDataListener<String>>();

    public final synchronized void addPageChangedListener(PageChangedListener listener)
    {
        fPageChangedListeners.add(listener);
    }

    public final synchronized void addStatusTextListneer(StatusTextListener listener)
    {
        fStatusTextListeners.add(listener);
    }

    public final synchronized void addTitleChangeListener(HtmlDataListener<String> listener)
    {
        fTitleChangeListeners.add(listener);
    }

    /**
     * Invalid events are dropped before anything is queued. Valid ones are delivered later, to
     * whichever listeners are registered when the queued task runs, not when this method is
     * called.
     */
    public final synchronized void notifyPageChangedListeners(final PageChangedEvent evt)
    {
        if (!isValidEvent(evt)) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                List<PageChangedListener> listeners;
                synchronized (LightweightBrowserEventListeners.this) {
                    listeners = new ArrayList<PageChangedListener>(fPageChangedListeners);
                }
                for (PageChangedListener listener : listeners) {
                    listener.pageChanged(evt);
                }
            }
        });
    }

    /**
     * Unlike page events, status events are not filtered, and a null event is delivered as is.
     */
    public final synchronized void notifyStatusTextListeners(final StatusTextChangedEvent evt)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                List<StatusTextListener> listeners;
                synchronized (LightweightBrowserEventListeners.this) {
                    listeners = new ArrayList<StatusTextListener>(fStatusTextListeners);
                }
                for (StatusTextListener listener : listeners) {
                    listener.statusChanged(evt);
                }
            }
        });
    }

    /**
     * The title is corrected on the event thread, just before delivery; every listener receives
     * the same corrected string.
     */
    public final synchronized void notifyTitleChangedListeners(final String title)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                String correctedTitle = correctTitle(title);
                List<HtmlDataListener<String>> listeners;
                synchronized (LightweightBrowserEventListeners.this) {
                    listeners = new ArrayList<HtmlDataListener<String>>(fTitleChangeListeners);
                }
                for (HtmlDataListener<String> listener : listeners) {
                    listener.dataRetrieved(correctedTitle);
                }
            }
        });
    }

    /*
     * Checks to see if we should notify our listeners of this PageChangedEvent. We don't send
     * PageChangedEvents when we've encountered a "data" URL, since these are inline pieces of
     * content that are embedded into a document.
     */
    private static boolean isValidEvent(PageChangedEvent event)
    {
        // A null event or a null new URL also counts as invalid, so listeners never receive an
        // event without a URL.
        if (event == null) {
            return false;
        }
        Url newUrl = event.getNewUrl();
        return newUrl != null && !newUrl.getProtocol().equals("data");
    }

    /**
     * A null title becomes an empty string. A title that parses silently as a Url with protocol
     * data also becomes empty. Any other title, including one that does not parse at all, is
     * returned unchanged.
     */
    private static String correctTitle(String currentTitle)
    {
        if (currentTitle == null) {
            return "";
        }
        Url url = Url.parseSilently(currentTitle);
        return (url != null && url.getProtocol().equals("data")) ? "" : currentTitle;
    }
}
