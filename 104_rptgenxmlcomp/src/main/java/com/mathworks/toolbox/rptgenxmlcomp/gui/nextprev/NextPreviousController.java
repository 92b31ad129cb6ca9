/*
 * Keeps a next/previous cursor over the differences of a root comparison in step with a shared
 * current-location notifier. Stepping moves the cursor and writes its location into that notifier.
 * While that write happens, a flag stops the controller's own listener from rebuilding the cursor.
 * A location set from elsewhere rebuilds the cursor at that path, or at the start when the path is
 * empty, and a new root comparison also restarts it at the start. The two factories differ only in
 * the find criteria passed to the comparison type's find plugin when it builds the navigable.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.nextprev;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.gui.hierarchical.find.EmptyLocation;
import com.mathworks.comparisons.gui.hierarchical.find.EmptyNavigable;
import com.mathworks.comparisons.gui.hierarchical.find.EmptyNextPrevious;
import com.mathworks.comparisons.gui.hierarchical.find.FindCriteria;
import com.mathworks.comparisons.gui.hierarchical.find.FindPlugin;
import com.mathworks.comparisons.gui.hierarchical.find.LocationPath;
import com.mathworks.comparisons.gui.hierarchical.find.Navigable;
import com.mathworks.comparisons.gui.hierarchical.find.NextConflictFindCriteria;
import com.mathworks.comparisons.gui.hierarchical.find.NextPrevious;
import com.mathworks.comparisons.gui.hierarchical.find.NextPreviousFindCriteria;
import com.mathworks.comparisons.gui.hierarchical.location.DiffLocation;
import com.mathworks.comparisons.gui.hierarchical.merge.ThreeWayMergeUISideCustomization;
import com.mathworks.comparisons.gui.hierarchical.merge.TwoWayMergeUICustomization;
import com.mathworks.comparisons.gui.util.DeferredChangeNotifier;
import com.mathworks.comparisons.gui.util.PureDeferredChangeListener;
import com.mathworks.comparisons.prefs.ThreeSourceColorProfile;
import com.mathworks.comparisons.util.ChangeNotifier;
import com.mathworks.comparisons.util.ImmutableChangeNotifier;
import com.mathworks.comparisons.util.SettableChangeNotifier;

public class NextPreviousController {

    private final SettableChangeNotifier<LocationPath> fCurrentLocationNotifier;
    private final DeferredChangeNotifier<? extends Comparison<? extends DiffResult<?, ?>>> fRootComparisonNotifier;
    private final FindCriteria fFindCriteria;

    private Navigable<LocationPath> fCurrentNavigable;
    /**
     * Starts empty so hasNext and hasPrevious can be called at once, and stays empty if the root
     * comparison's type has no find plugin at construction.
     */
    private NextPrevious<LocationPath> fCurrentNextPrevious = new EmptyNextPrevious<LocationPath>();

    /**
     * True only while next or previous runs, so the location they publish is not handled as an
     * external change.
     */
    private boolean fLocationChangeInProgress = false;

    private NextPreviousController(DeferredChangeNotifier<? extends Comparison<? extends DiffResult<?, ?>>> rootComparisonNotifier,
                                   SettableChangeNotifier<LocationPath> currentLocationNotifier,
                                   FindCriteria findCriteria) {
        fRootComparisonNotifier = rootComparisonNotifier;
        fCurrentLocationNotifier = currentLocationNotifier;
        fFindCriteria = findCriteria;
        // The cast makes the method reference target the ChangeListener type.
        fCurrentLocationNotifier.addListener((ChangeNotifier.ChangeListener) this::externalCurrentLocationChange);
        // Registered as a deferred listener, so any new root comparison restarts navigation at the
        // start of the report.
        fRootComparisonNotifier.addListener(PureDeferredChangeListener.from(this::resetNavigationToStartOfReport));
        // Positions the cursor for the comparison present at construction, because the listeners
        // above only react to later changes.
        resetNavigationToStartOfReport();
    }

    private void externalCurrentLocationChange() {
        if (fLocationChangeInProgress) {
            /*
             * If I am changing the current location then I don't have to
             * realign the position of the next/previous cursor.
             */
            return;
        }

        LocationPath newPath = fCurrentLocationNotifier.get();

        // An empty path means no location is selected, so the cursor goes back to the start.
        if (newPath.isEmpty()) {
            resetNavigationToStartOfReport();
        } else {
            // Paths that do not end on a difference leave the cursor where it was.
            if (!(newPath.getLastPathSegment() instanceof DiffLocation)) {
                return;
            }
            Comparison root = fRootComparisonNotifier.get();
            // A fresh navigable is built from the current root, and the cursor is placed at the
            // new path so the next step continues from there.
            fCurrentNavigable = createNavigable(root);
            fCurrentNextPrevious = fCurrentNavigable.newAt(newPath);
        }
    }

    private void resetNavigationToStartOfReport() {
        FindPlugin findPlugin = fRootComparisonNotifier.get().
                getType().getPlugin(FindPlugin.class);
        // Without a find plugin the previous navigable and cursor are kept unchanged.
        if (findPlugin == null) {
            return;
        }

        fCurrentNavigable = createNavigable(fRootComparisonNotifier.get());
        fCurrentNextPrevious = fCurrentNavigable.newAtStart();
    }

    private Navigable<LocationPath> createNavigable(Comparison<?> rootComparison) {
        FindPlugin findPlugin = rootComparison.getType().getPlugin(FindPlugin.class);
        if (findPlugin == null) {
            // Only reachable from externalCurrentLocationChange, since the reset checks for the
            // plugin before calling this.
            return new EmptyNavigable<LocationPath>();
        }

        // The fixed criteria are wrapped in an immutable notifier, so every navigable this
        // controller builds uses the same criteria.
        return findPlugin.create(rootComparison, new ImmutableChangeNotifier<FindCriteria>(fFindCriteria));
    }

    public void next() {
        doLocationChange(() -> {
            // The cursor moves first and its new location is then published while the in-progress
            // flag is still set.
            fCurrentNextPrevious.next();
            setcurrentLocation(fCurrentNextPrevious.get());
        });
    }

    public boolean hasNext() {
        return fCurrentNextPrevious.hasNext();
    }

    public void previous() {
        doLocationChange(() -> {
            fCurrentNextPrevious.previous();
            setcurrentLocation(fCurrentNextPrevious.get());
        });
    }

    private void setcurrentLocation(LocationPath path) {
        // A null location from the cursor is published as an EmptyLocation, so this method never
        // sets null on the notifier.
        fCurrentLocationNotifier.set(path == null ? new EmptyLocation(): path);
    }

    public boolean hasPrevious() {
        return fCurrentNextPrevious.hasPrevious();
    }

    /**
     * Runs the action with the "location change is in progress" flag set, so
     * that location changes it triggers are not treated as external ones.
     */
    private void doLocationChange(Runnable action) {
        fLocationChangeInProgress = true;
        try {
            action.run();
        } finally {
            // Cleared in finally so an exception in the action does not leave every later external
            // change ignored.
            fLocationChangeInProgress = false;
        }
    }

    public static NextPreviousController forTwoWay(DeferredChangeNotifier<? extends Comparison<? extends DiffResult<?, ?>>> rootComparisonNotifier,
                                            SettableChangeNotifier<LocationPath> currentLocationNotifier) {
        return new NextPreviousController(rootComparisonNotifier,
                currentLocationNotifier,
                new NextPreviousFindCriteria(new TwoWayMergeUICustomization(false)));
    }

    public static NextPreviousController forThreeWay(DeferredChangeNotifier<? extends Comparison<? extends DiffResult<?, ?>>> rootComparisonNotifier,
                                              SettableChangeNotifier<LocationPath> currentLocationNotifier) {
        // Three-way comparisons step between conflicts rather than using the two-way next/previous
        // criteria.
        return new NextPreviousController(rootComparisonNotifier,
                currentLocationNotifier,
                new NextConflictFindCriteria(new ThreeWayMergeUISideCustomization(new ThreeSourceColorProfile())));
    }

}
