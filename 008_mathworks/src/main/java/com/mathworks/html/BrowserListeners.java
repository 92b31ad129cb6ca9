package com.mathworks.html;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners and request handlers of one HtmlPanel, kept apart from its browser: the panel adds
 * to them, and the browser support it is built around calls them as one listener each.
 */
public class BrowserListeners
{
    private final PageChangedListeners fPageChangedListeners = new PageChangedListeners();
    private final StatusTextListeners fStatusTextListeners = new StatusTextListeners();
    private final TitleListeners fTitleListeners = new TitleListeners();
    private final RequestHandlers fRequestHandlers = new RequestHandlers();

    public PageChangedListeners getPageChangedListener()
    {
        return fPageChangedListeners;
    }

    public StatusTextListeners getStatusTextListener()
    {
        return fStatusTextListeners;
    }

    public TitleListeners getTitleListener()
    {
        return fTitleListeners;
    }

    public RequestHandlers getRequestHandler()
    {
        return fRequestHandlers;
    }

    private static class Listeners<T>
    {
        protected final List<T> fListeners = new CopyOnWriteArrayList<T>();

        public void addListener(T listener)
        {
            fListeners.add(listener);
        }

        public void removeListener(T listener)
        {
            fListeners.remove(listener);
        }
    }

    public static class PageChangedListeners extends Listeners<PageChangedListener>
            implements PageChangedListener
    {
        public void pageChanged(PageChangedEvent evt)
        {
            for (PageChangedListener listener : fListeners) {
                listener.pageChanged(evt);
            }
        }
    }

    public static class StatusTextListeners extends Listeners<StatusTextListener>
            implements StatusTextListener
    {
        public void statusChanged(StatusTextChangedEvent evt)
        {
            for (StatusTextListener listener : fListeners) {
                listener.statusChanged(evt);
            }
        }
    }

    public static class TitleListeners extends Listeners<HtmlDataListener<String>>
            implements HtmlDataListener<String>
    {
        public void dataRetrieved(String title)
        {
            for (HtmlDataListener<String> listener : fListeners) {
                listener.dataRetrieved(title);
            }
        }
    }

    /**
     * Asks the handlers in the order they were added; the first that handles the request ends it.
     */
    public static class RequestHandlers implements RequestHandler
    {
        private final List<RequestHandler> fHandlers = new CopyOnWriteArrayList<RequestHandler>();

        public void addRequestHandler(RequestHandler handler)
        {
            fHandlers.add(handler);
        }

        public boolean handleRequest(BrowserRequest request)
        {
            for (RequestHandler handler : fHandlers) {
                if (handler.handleRequest(request)) {
                    return true;
                }
            }
            return false;
        }
    }
}
