/*
 * Coordinates an abstract search engine's background refresh with blocking and asynchronous
 * searches. The constructor registers listeners and starts a refresh: a help-info change refreshes
 * with docrootChanged true, and the two help preferences refresh with it false. fRefreshState is
 * guarded by the engine's monitor. Searches wait on it until the refresh completes or fails.
 * updateRefreshState wakes all waiters whenever the state becomes inactive. RefreshThread.run
 * records only failure, so reaching REFRESH_COMPLETE depends on the subclass's doRefresh calling
 * updateRefreshState.
 */
package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class SearchEngine
{
    /**
     * Only STARTED and STOPPING are active, meaning a refresh thread is running or winding down.
     */
    protected static enum RefreshState
    {
        REFRESH_NOT_STARTED(false),
        REFRESH_STARTED(true),
        REFRESH_FAILED(false),
        REFRESH_STOPPING(true),
        REFRESH_STOPPED(false),
        REFRESH_COMPLETE(false);

        private final boolean iActive;
    
        private RefreshState( boolean isActiveState )
        {
            iActive = isActiveState;
        }
        
        private boolean isActiveState()
        {
            return iActive;
        }
    
    };
    
    private RefreshThread fRefreshThread;
    private RefreshState  fRefreshState = RefreshState.REFRESH_NOT_STARTED;
    /**
     * Keyed by product short name with UnavailableProduct values; refilled wholesale by
     * setUnavailableProducts.
     */
    private Map           fUnavailableProducts = new HashMap();
    
    protected SearchEngine()
    {
        super();
        HelpInfo.addHelpInfoChangedListener(new HelpInfoListener());
        HelpPrefsListener prefsListener = new HelpPrefsListener();
        Prefs.addListener(prefsListener, "HelpSelectedProducts");
        Prefs.addListener(prefsListener, "HelpFilterEnabled");
        // createRefreshThread is called here before the subclass constructor body runs, so an
        // override cannot rely on fields that constructor sets.
        refresh(true);
    }

    /**
     * Holding the monitor serializes searches against each other and against refresh and cleanup;
     * wait() inside waitUntilReady releases it so the refresh thread can update the state.
     */
    public final synchronized SearchResults search(final SearchCriteria criteria) throws SearchException
    {
        // Wait for refresh to complete - search is not possible until then.
        waitUntilReady();

        if (fRefreshState == RefreshState.REFRESH_COMPLETE)
        {
            SearchResults results = doSearch(criteria);
            // add unavailable products to the results
            String[] products = criteria.getProducts();
            // Example: requested products ["a","b"] with unavailable {b, c} add only b; a null
            // product list adds every unavailable product.
            if (products != null)
            {
                for (int i = 0; i < products.length; i++)
                {
                    if (fUnavailableProducts.containsKey(products[i]))
                    {
                        results.addUnavailableProduct((UnavailableProduct)fUnavailableProducts.get(products[i]));
                    }
                }
            }
            else
            {
                Iterator unavailProds = fUnavailableProducts.values().iterator();
                while (unavailProds.hasNext())
                {
                    results.addUnavailableProduct((UnavailableProduct) unavailProds.next());
                }
            }
            return results;
        }
        else
        {
            throw new SearchUnavailableException(0);
        }
    }

    /**
     * Runs the blocking search on a new thread per call, and callbacks arrive on that thread. Any
     * other exception, including one thrown from searchComplete, is reported through searchFailed.
     */
    public void search(final SearchCriteria criteria, final SearchCompletionObserver observer)
    {
        Runnable searchWorker = new Runnable()
        {
            public void run()
            {
                try {
                    SearchResults results = search(criteria);
                    observer.searchComplete(results);
                } catch (SearchException e) {
                    observer.searchFailed(e);
                } catch (Exception e) {
                    SearchException ex = new SearchUnavailableException(1);
                    observer.searchFailed(ex);
                }
            }
        };
        
        new Thread(searchWorker).start();
    }

    protected synchronized  void waitUntilReady()
    {
        // After a failure or a cleanup, this starts a new full refresh, so each search retries
        // rather than failing straight away.
        if (fRefreshState == RefreshState.REFRESH_FAILED || fRefreshState == RefreshState.REFRESH_NOT_STARTED )
        {
            refresh(true);
        }
        // STOPPED is not an exit state, so waiting continues past a stopped refresh until a later
        // one completes or fails.
        while (fRefreshState != RefreshState.REFRESH_COMPLETE && fRefreshState != RefreshState.REFRESH_FAILED)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                // Marking failure clears fRefreshThread and ends the loop; it does not stop the
                // running thread.
                updateRefreshState(RefreshState.REFRESH_FAILED);
            }
        }
    }

    protected abstract SearchResults doSearch(SearchCriteria criteria) throws SearchException;

    /**
     * With docrootChanged true, the running refresh is asked to stop first. In either case, an
     * active refresh is waited on before the new thread starts. For example, a preference change
     * mid-refresh waits for that refresh to end, then starts one with docrootChanged false.
     */
    public final synchronized void refresh(boolean docrootChanged)
    {
        if (fRefreshThread != null)
        {
            if (docrootChanged)
            {
                // If an existing refresh thread is still working, stop it
                updateRefreshState(RefreshState.REFRESH_STOPPING);
                fRefreshThread.stopRefresh();
            }
            if (fRefreshState.isActiveState())
            {
                try
                {
                    wait();
                } catch (InterruptedException e) {}
            }
        }
        // start() sets REFRESH_STARTED before the thread runs, so the state is active as soon as
        // refresh returns.
        fRefreshThread = createRefreshThread(docrootChanged);
        fRefreshThread.start();
    }
    
    protected abstract RefreshThread createRefreshThread(boolean docrootChanged);

    /**
     * An inner class, so its state updates act on the enclosing engine.
     */
    protected abstract class RefreshThread extends Thread
    {
        private boolean iDocrootChanged;

        protected RefreshThread(boolean docrootChanged)
        {
            super();
            iDocrootChanged = docrootChanged;
        }
        
        public void start()
        {
            updateRefreshState(RefreshState.REFRESH_STARTED);
            super.start();
        }

        public void run()
        {
            try
            {
                doRefresh();
            }
            catch (SearchException ex)
            {
                // Only failure is recorded here; a normal return from doRefresh leaves the state
                // unchanged.
                updateRefreshState(RefreshState.REFRESH_FAILED);
            }
        }
    
        protected abstract void doRefresh() throws SearchException;
        
        /**
         * Overrides should make doRefresh finish early; refresh and cleanup then wait until the
         * state becomes inactive.
         */
        protected void stopRefresh()
        {
            // default: do nothing
        }
        
        /**
         * Lets doRefresh tell a help-location change (true) from a preference-only change (false).
         */
        protected boolean isDocrootChanged()
        {
            return iDocrootChanged;
        }
    }

    public synchronized void cleanup()
    {
        // Only STARTED triggers a stop; if the state is already STOPPING, cleanup proceeds without
        // waiting.
        if (fRefreshState == RefreshState.REFRESH_STARTED)
        {
            // If an existing refresh thread is still working, stop it
            updateRefreshState(RefreshState.REFRESH_STOPPING);
            if (fRefreshThread != null)
            {
                fRefreshThread.stopRefresh();
                try
                {
                    while (fRefreshState.isActiveState())
                    {
                        wait();
                    }
                } catch (InterruptedException e) {}
            }
        }
        // Resetting to NOT_STARTED afterwards makes the next search start a fresh refresh.
        doCleanup();
        updateRefreshState(RefreshState.REFRESH_NOT_STARTED);
    }

    protected abstract void doCleanup();

    /**
     * By default reference pages are unsupported, and findReferencePages returns null unless
     * overridden.
     */
    public boolean canFindReferencePages()
    {
        return false;
    }

    public synchronized SearchResults findReferencePages(String functionName, String prodShortName) throws SearchException
    {
        return null;
    }

    private class HelpInfoListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            refresh(true);
        }
    }

    private class HelpPrefsListener implements PrefListener
    {
        public void prefChanged(PrefEvent evt)
        {
            refresh(false);
        }
    }
    
    protected void setUnavailableProducts(Collection unavailable)
    {
        // Cleared and refilled without the engine's monitor; products sharing a short name keep
        // the last one.
        fUnavailableProducts.clear();
        Iterator unavailProds = unavailable.iterator();
        while (unavailProds.hasNext())
        {
            UnavailableProduct nextOne = (UnavailableProduct) unavailProds.next();
            fUnavailableProducts.put(nextOne.getHelpInfo().getShortName(), nextOne);
        }
    }

    protected Map getUnavailableProducts()
    {
        // Returns the live internal map rather than a copy.
        return fUnavailableProducts;
    }

    /**
     * Any inactive state clears fRefreshThread and wakes all waiters; active states only change
     * the field.
     */
    protected synchronized void updateRefreshState(RefreshState state)
    {
        fRefreshState = state;
        if (!fRefreshState.isActiveState())
        {
            fRefreshThread = null;
            notifyAll();
        }
    }

    /**
     * Synchronized so other threads see the latest state written under the monitor.
     */
    protected synchronized RefreshState getRefreshState()
    {
        return fRefreshState;
    }

}
