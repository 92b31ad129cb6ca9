/*
 * Holds an ordered list of breadcrumbs, each paired with a mutable status in a Context, plus at
 * most one selected breadcrumb. It reports status and selection changes to ModelObservers through
 * a ProxyEventDispatcher proxy. The constructor numbers each breadcrumb by its list position. A
 * selection change must pass acceptSelection, which subclasses may override to refuse it; then
 * selectNotify runs, then the observers. Breadcrumbs are matched with equals, and most operations
 * take either a breadcrumb or an index.
 */
package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link BreadcrumbBarModel} declares a model to be used to describe the state of a
 * {@link BreadcrumbBar}.
 *
 */
public class BreadcrumbBarModel
{
    /**
     * Access to the state of this model, its values, and method called to indicate value changes.
     */
    public interface ModelObserver
    {
        /**
         * Sent on every status set, even when the new status equals the old one.
         */
        void breadcrumbStatusChanged(Breadcrumb breadcrumb,
                                     BreadcrumbStatus oldStatus,
                                     BreadcrumbStatus newStatus);

        /**
         * prev is null when nothing was selected before, and curr is null when the selection is
         * cleared.
         */
        void breadcrumbSelectionChanged(Breadcrumb prev, Breadcrumb curr);
    }

    /**
     * Pairs a breadcrumb with its status, which starts as DISABLED.
     */
    private class Context
    {
        private final Breadcrumb fBreadcrumb;
        private BreadcrumbStatus fStatus;

        Context(final Breadcrumb breadcrumb)
        {
            fBreadcrumb = breadcrumb;
            fStatus = BreadcrumbStatus.DISABLED;
        }

        Breadcrumb getBreadcrumb()
        {
            return fBreadcrumb;
        }

        BreadcrumbStatus getStatus()
        {
            return fStatus;
        }

        void setStatus(final BreadcrumbStatus status)
        {
            fStatus = status;
        }
    }

    private final ProxyEventDispatcher<ModelObserver> fDispatcher;
    private final List<Context> fContexts;
    private Context fSelected;

    public BreadcrumbBarModel(final List<Breadcrumb> breadcrumbs)
    {
        this.fDispatcher = new ProxyEventDispatcher<ModelObserver>(ModelObserver.class);
        this.fContexts = new ArrayList<Context>();

        // setIndex writes into the caller's Breadcrumb objects. The passed list itself is not
        // kept, so adding to it later does not change the model.
        for (int i = 0; i < breadcrumbs.size(); ++i) {
            final Breadcrumb b = breadcrumbs.get(i);
            b.setIndex(i);
            fContexts.add(new Context(b));
        }
    }

    /**
     * Override to refuse a selection change; either argument may be null. Returning false leaves
     * the selection as it was and notifies no one.
     */
    protected boolean acceptSelection(final Breadcrumb prev, final Breadcrumb next)
    {
        return true;
    }

    protected void selectNotify(final Breadcrumb selection)
    {
        // noop
    }

    public void setBreadcrumbStatus(final Breadcrumb breadcrumb, final BreadcrumbStatus status)
    {
        // A null breadcrumb maps to -1, which sets every breadcrumb's status. A breadcrumb not in
        // the model also resolves to -1 and so affects all of them.
        setBreadcrumbStatus((breadcrumb != null) ? indexOfBreadcrumb(breadcrumb) : -1, status);
    }

    public void setBreadcrumbStatus(final int breadcrumbIndex, final BreadcrumbStatus state)
    {
        // Any negative index applies the status to every breadcrumb, with one notification each.
        // An index at or past the count makes the list throw IndexOutOfBoundsException.
        if (breadcrumbIndex < 0) {
            for (int i = 0; i < fContexts.size(); ++i) setBreadcrumbStatus(i, state);
        } else {
            final Context context = fContexts.get(breadcrumbIndex);
            final BreadcrumbStatus old = context.getStatus();
            context.setStatus(state);
            fDispatcher.getProxyDispatcher()
                                   .breadcrumbStatusChanged(context.getBreadcrumb(), old, state);
        }
    }

    public void setSelectedBreadcrumb(final Breadcrumb selection)
    {
        // A breadcrumb not in the model resolves to -1, which clears the selection.
        setSelectedBreadcrumb(indexOfBreadcrumb(selection));
    }

    public void setSelectedBreadcrumb(final int idx)
    {
        // A negative index means no selection. Nothing proceeds unless
        // Utilities.areValuesDifferent reports the old and new contexts as different.
        final Context selection = (idx >= 0) ? fContexts.get(idx) : null;
        if (Utilities.areValuesDifferent(fSelected, selection)) {
            final Context prev = fSelected;

            if (acceptSelection((prev != null) ? prev.getBreadcrumb() : null,
                                (selection != null) ? selection.getBreadcrumb() : null)) {
                // fSelected is updated before selectNotify and the observers run, so getSelected
                // already returns the new breadcrumb inside them.
                this.fSelected = selection;
                selectNotify((fSelected != null) ? fSelected.getBreadcrumb() : null);
                fDispatcher.getProxyDispatcher()
                                       .breadcrumbSelectionChanged((prev != null) ? prev.getBreadcrumb() : null,
                                                                   (selection != null) ? selection.getBreadcrumb() : null);
            }
        }
    }

    public List<Breadcrumb> getBreadcrumbs()
    {
        // Builds a new list on each call, so callers may change it without touching the model.
        // getBreadcrumb builds this whole list to read one element.
        final List<Breadcrumb> output = new ArrayList<Breadcrumb>(fContexts.size());
        for (final Context context : fContexts) output.add(context.getBreadcrumb());
        return output;
    }

    public Breadcrumb getBreadcrumb(final int idx)
    {
        return getBreadcrumbs().get(idx);
    }

    public Breadcrumb getSelected()
    {
        return (fSelected != null) ? fSelected.getBreadcrumb() : null;
    }

    public int getSelectedIndex()
    {
        // Gives the context's list position, which equals the index the constructor stored in the
        // breadcrumb.
        return (fSelected != null) ? fContexts.indexOf(fSelected) : -1;
    }

    public int getBreadcrumbCount()
    {
        return fContexts.size();
    }

    public BreadcrumbStatus getStatus(final Breadcrumb breadcrumb)
    {
        // A breadcrumb not in the model gives -1, and reading fContexts at -1 throws.
        return getStatus(indexOfBreadcrumb(breadcrumb));

    }

    public BreadcrumbStatus getStatus(final int breadcrumbIndex)
    {
        final BreadcrumbStatus status = fContexts.get(breadcrumbIndex).getStatus();
        // A status set to null through setBreadcrumbStatus reads back as DISABLED.
        return ((status != null) ? status : BreadcrumbStatus.DISABLED);
    }

    public void addBreadcrumbModelObserver(final ModelObserver observer)
    {
        fDispatcher.addObserver(observer);
    }

    public void removeBreadcrumbModelObserver(final ModelObserver observer)
    {
        fDispatcher.removeObserver(observer);
    }

    public int indexOfBreadcrumb(final Breadcrumb breadcrumb)
    {
        for (int i = 0; i < fContexts.size(); ++i) {
            // Breadcrumb as shown does not override equals, so a plain Breadcrumb matches only
            // itself; the first match wins.
            if (fContexts.get(i).getBreadcrumb().equals(breadcrumb)) return i;
        }

        return -1;
    }
}
