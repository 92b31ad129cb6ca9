/*
 * Tracks which diagram elements are selected and tells weakly held change listeners when that set
 * changes. Each add, remove and clear also sets the element's own selected flag and then notifies.
 * Between deferNotification and stopDeferringNotification, notifications are only marked as
 * pending, so a bulk change such as selectAll or selectEnclosed ends in a single stateChanged
 * call. selectEnclosed reads the set saved by rememberInitialSelection, so that method must run
 * before it.
 */
package com.mathworks.bde.diagram;

import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.blocks.BlockContainer;

import java.awt.Rectangle;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.event.ChangeListener;

public class SelectionManager  {
    private final transient Collection<DiagramElement> selection = new HashSet<DiagramElement>();
    private final transient Diagram diagram;
    private boolean notificationDeferred = false;
    private boolean notificationPending;
    private final transient ListenerManager<ChangeListener> changeListeners = new ListenerManager();
    private Collection<DiagramElement> initialSelection;

    public SelectionManager(final Diagram d) {
        diagram = d;
    }

    public void rememberInitialSelection() {
        // Remember the current selection
        initialSelection = new HashSet<DiagramElement>(selection);
    }

    public Collection<DiagramElement> getSelection() {
        // Returns the live set, so changing it directly skips both setSelected and notification.
        return selection;
    }

    public void deleteSelected() {
        diagram.remove(DiagramElement.getElementsAsArray(getSelection()));
    }

    /**
     * Chooses selectable elements that intersect r, except a block container whose bounds hold all
     * of r. For example, a rectangle drawn wholly inside a container selects the elements it
     * touches there but not the container itself. The remembered initial selection is then added
     * back.
     */
    public void selectEnclosed(final Rectangle r) {
        deferNotification();
        clear();
        final Collection<DiagramElement> elements = diagram.getElements();
        for (DiagramElement element : elements) {
            if (element.intersects(r) && element.isSelectable()) {
                if (element instanceof Block) {
                    if (element instanceof BlockContainer) {
                        // Include containers that intersect the rectangle
                        if (((Block)element).getBounds().contains(r)) {
                            // But not if the rectangle lies entirely inside it
                        } else {
                            add(element);
                        }
                    } else {
                        add(element);
                    }
                } else {
                    add(element);
                }
            }
        }
        // Now add any originally selected items
        for (final DiagramElement de : initialSelection) {
            add(de);
        }
        stopDeferringNotification();
    }

    public void selectAll() {
        deferNotification();
        clear();
        final Collection<DiagramElement> elements = diagram.getElements();
        for (DiagramElement element : elements) {
            if (element.isSelectable()) {
                add(element);
            }
        }
        stopDeferringNotification();
    }

    public void clear() {
        // An empty selection is left alone, so clearing twice notifies only once.
        if (selection.size() > 0) {
            for (Iterator it = getSelection().iterator(); it.hasNext();) {
                final DiagramElement element = (DiagramElement)it.next();
                element.setSelected(false);
                // Removing through the iterator avoids a ConcurrentModificationException on the
                // set.
                it.remove();
            }
            notifyChangeListeners();
        }
    }

    public void add(final DiagramElement de) {
        if (de != null) {
            selection.add(de);
            de.setSelected(true);
            notifyChangeListeners();
        }
    }

    public void add(final DiagramElement[] elements) {
        // Painting is deferred so the repaints that setSelected triggers are batched, and
        // listeners hear once for the whole array. Unlike the single-element add, entries must be
        // non-null.
        diagram.deferPainting();
        for (int i=0; i< elements.length; i++) {
            selection.add(elements[i]);
            elements[i].setSelected(true);
        }
        diagram.stopDeferringPainting();
        notifyChangeListeners();
    }

    public void remove(final DiagramElement de) {
        // Listeners are notified even when de was not in the set.
        selection.remove(de);
        de.setSelected(false);
        notifyChangeListeners();
    }

    public void addChangeListener(final ChangeListener l) {
        changeListeners.addListener(l);
    }

    public void removeChangeListener(final ChangeListener l) {
        changeListeners.removeListener(l);
    }

    /**
     * While deferred, this only records that a change happened. Otherwise it calls each live
     * listener with a null event and clears the pending mark.
     */
    private void notifyChangeListeners() {
        if (!notificationDeferred) {
            for (Iterator it = changeListeners.iterator(); it.hasNext();) {
                final WeakReference<ChangeListener> aRef = (WeakReference<ChangeListener>)it.next();
                final ChangeListener l = aRef.get();
                if (l != null) {
                    l.stateChanged(null);
                }
            }
            notificationPending = false;
        } else {
            notificationPending = true;
        }
    }

    public void deferNotification() {
        notificationDeferred = true;
    }

    /**
     * Sends at most one notification for all changes made while deferred, and none if nothing
     * changed. The flag is a single boolean, so nested defer and stop pairs end deferral at the
     * first stop.
     */
    public void stopDeferringNotification() {
        notificationDeferred = false;
        if (notificationPending) {
            notifyChangeListeners();
        }
    }

}
