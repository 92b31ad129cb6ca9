/*
 * Wraps a PreferenceSet so that edits are held as pending values instead of being written at once.
 * The constructor wraps each group, and each group wraps each of its items, registering every item
 * wrapper with this aggregate. An item wrapper reads through to its delegate unless it holds a
 * pending value. Each accepted edit notifies the wrapper's preference listeners and then its
 * Applyable listeners, and apply writes the pending value to the delegate. A listener on every
 * delegate item discards the pending edit when the delegate itself reports a change.
 */
package com.mathworks.toolbox.slproject.project.prefs.apply;

import com.mathworks.toolbox.cmlinkutils.widgets.apply.Applyable;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.BroadcastingApplyable;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.AggregateProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.widgets.AggregateApplyable;
import com.mathworks.toolbox.slproject.project.prefs.PreferenceSet;
import com.mathworks.toolbox.slproject.project.prefs.Storable;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.OptionSelectorPreferenceItem;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItemListener;
import com.mathworks.toolbox.slproject.project.util.DescribableObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ApplyablePreferenceSet extends AggregateApplyable implements PreferenceSet
{
    /**
     * The wrapped groups are built once, in the constructor. Building them is also what registers
     * every item wrapper with this aggregate.
     */
    private final Collection<PreferenceGroup> fGroups;

    public ApplyablePreferenceSet(final PreferenceSet preferenceSet)
    {
        // Wrap the delegate preference groups...
        fGroups = ListTransformer.transform(
                preferenceSet.getPreferenceGroups(),
                new SafeTransformer<PreferenceGroup, PreferenceGroup>()
                {
                    public PreferenceGroup transform(final PreferenceGroup next)
                    {
                        // The group wrapper's constructor adds its items to this set, so wrapping
                        // here fills the aggregate as a side effect.
                        return new ApplyablePreferenceGroup(next);
                    }
                });
    }

    /**
     * Combines the collected item exceptions into one AggregateProjectException under the
     * prefs.ui.apply.exception key.
     */
    protected ProjectException constructException(final Collection<ProjectException> exceptions)
    {
        return new AggregateProjectException("prefs.ui.apply.exception", exceptions);
    }

    public Collection<PreferenceGroup> getPreferenceGroups()
    {
        // Returns a copy of the list; the group wrappers in it are the same shared objects.
        return new ArrayList<>(fGroups);
    }

    /**
     * Group wrapper that swaps each delegate item for an applyable wrapper and forwards getName
     * and dispose to the delegate group.
     */
    private class ApplyablePreferenceGroup implements PreferenceGroup
    {
        private final Collection<PreferenceItem<?>> fItems = new ArrayList<PreferenceItem<?>>();
        private final PreferenceGroup fPreferenceGroup;

        private ApplyablePreferenceGroup(final PreferenceGroup delegate)
        {
            fPreferenceGroup = delegate;

            // Wrap the prefs in the delegate group...
            for (final PreferenceItem<?> item : delegate.getChildItems()) {
                final ApplyablePreferenceItem<?> applyablePref = newInstance(item);
                // Registers the wrapper with the enclosing aggregate as well as with this group,
                // so one wrapper object serves both.
                ApplyablePreferenceSet.this.add(applyablePref);
                fItems.add(applyablePref);
            }
        }

        public List<PreferenceItem<?>> getChildItems()
        {
            // Returns a copy; the item wrappers themselves are shared.
            return new ArrayList<>(fItems);
        }

        public String getName()
        {
            return fPreferenceGroup.getName();
        }

        public void dispose()
        {
            // Just pass on to delegate preference group...
            fPreferenceGroup.dispose();
        }
    }

    /**
     * Chooses the wrapper class by the item's runtime type, then hooks the wrapper to its
     * delegate.
     */
    private static <T> ApplyablePreferenceItem<T> newInstance(final PreferenceItem<T> item)
    {
        final ApplyablePreferenceItem<T> applyablePref;
        if (OptionSelectorPreferenceItem.class.isInstance(item)) {
            // Uses a raw, unchecked constructor call. Option selectors get the subclass that can
            // track an explicit no-selection choice.
            applyablePref = new OptionSelectorApplyablePreferenceItem(
                    (OptionSelectorPreferenceItem) item);
        } else {
            applyablePref = new ApplyablePreferenceItem<T>(item);
        }

        // The listener is attached only after the constructor returns. A delegate change therefore
        // cannot reach the overridden clearPending before the subclass has set its fields.
        applyablePref.attachDelegateListener();
        return applyablePref;
    }

    // Wrapped option selectors
    private static class OptionSelectorApplyablePreferenceItem<T extends DescribableObject & Storable> extends ApplyablePreferenceItem<T> implements OptionSelectorPreferenceItem<T>
    {
        /**
         * A typed view of the same delegate the base class holds, needed for the option-specific
         * calls.
         */
        private final OptionSelectorPreferenceItem<T> fItem;
        /**
         * True while an unapplied no-selection choice exists. It is needed because a null pending
         * value in the base class already means nothing is pending. It is false once construction
         * ends.
         */
        private volatile boolean fNoSelectionPending = true;

        private OptionSelectorApplyablePreferenceItem(final OptionSelectorPreferenceItem<T> item)
        {
            super(item);
            fItem = item;
            fNoSelectionPending = false;
        }

        public Collection<T> getOptionSet()
        {
            return fItem.getOptionSet();
        }

        public boolean hasNoSelectionOption()
        {
            return fItem.hasNoSelectionOption();
        }

        @Override
        protected void clearPending()
        {
            // Clears the no-selection intent as well, so a change reported by the delegate
            // discards both kinds of edit.
            fNoSelectionPending = false;
            super.clearPending();
        }

        @Override
        public void setValue(T newValue)
        {
            // Potentially override the parent class's handling of null...
            if (newValue == null) {
                // Choosing no selection again changes nothing and sends no broadcast.
                if (fNoSelectionPending) {
                    // No-op...
                    return;
                }
                // Otherwise, update internal state to track the user's intent...
                fNoSelectionPending = true;
            } else {
                // Any real value cancels an earlier no-selection choice.
                fNoSelectionPending = false;
            }
            // For null, the parent drops any ordinary pending value and broadcasts, unless nothing
            // is pending and the delegate already holds null.
            super.setValue(newValue);
        }

        @Override
        public T getValue()
        {
            // Potentially suppress the 'server' value in favour of null...
            return fNoSelectionPending ? null : super.getValue();
        }

        @Override
        public boolean hasChanges()
        {
            // Example: the delegate holds option A and the user picks no selection. The pending
            // value is null and the flag is true, so this reports a change while getValue gives
            // null.
            return fNoSelectionPending || super.hasChanges();
        }

        public String getNoSelectionDescription()
        {
            return fItem.getNoSelectionDescription();
        }

        public String getNoSelectionName()
        {
            return fItem.getNoSelectionName();
        }
    }

    /**
     * Item wrapper that holds at most one pending value over a delegate item and writes it only on
     * apply.
     */
    private static class ApplyablePreferenceItem<T> extends BroadcastingApplyable<ProjectException> implements PreferenceItem<T>, Applyable<ProjectException>
    {
        private final PreferenceItem<T> fItem;
        /**
         * Holds the pending edit; null means there is none, so null itself cannot be held as a
         * pending value.
         */
        private final AtomicReference<T> fPendingValue = new AtomicReference<T>();
        /**
         * Copy-on-write, so listeners may add or remove themselves during a broadcast without a
         * ConcurrentModificationException.
         */
        private final Collection<PreferenceItemListener> fListeners = new CopyOnWriteArrayList<PreferenceItemListener>();
        /**
         * A single instance is kept so that dispose removes the same listener object that was
         * attached.
         */
        private final PreferenceItemListener fDelegateListener = new DelegatePrefListener();

        private ApplyablePreferenceItem(final PreferenceItem<T> item)
        {
            fItem = item;
        }

        private void attachDelegateListener()
        {
            fItem.add(fDelegateListener);
        }

        private class DelegatePrefListener implements PreferenceItemListener
        {
            /**
             * The delegate reported a change: drop the pending edit and tell this wrapper's
             * listeners to read the value again.
             */
            public void preferenceChanged()
            {
                ApplyablePreferenceItem.this.clearPending();
                ApplyablePreferenceItem.this.broadcastPreferenceChange();
            }
        }

        protected void clearPending()
        {
            fPendingValue.set(null);
        }

        private void broadcastPreferenceChange()
        {
            // Iterates over a snapshot; listeners added during this loop are not called until the
            // next broadcast.
            for (final PreferenceItemListener listener : fListeners) {
                listener.preferenceChanged();
            }
        }

        public String getName()
        {
            return fItem.getName();
        }

        public void add(final PreferenceItemListener listener)
        {
            fListeners.add(listener);
        }

        public void remove(final PreferenceItemListener listener)
        {
            fListeners.remove(listener);
        }

        /**
         * Example with delegate value 5: setting 7 stores 7 and broadcasts; setting 7 again
         * returns at the first check; setting 5 then stores 5, so getValue is 5 and hasChanges is
         * false. With nothing pending, setting 5 returns at once, and setting null clears any
         * pending edit.
         */
        public void setValue(final T newValue)
        {
            // Set the new value if it's different to the current pending value...
            final T pendingValue = fPendingValue.get();
            if (pendingValue != null && pendingValue.equals(newValue)) {
                return;
            }
            // ...or if it's different to the current server value, or reverts a pending edit to it...
            if (areEqual(fItem.getValue(), newValue) && pendingValue == null) {
                return;
            }
            fPendingValue.set(newValue);

            // Preference listeners are told first, then the inherited broadcastChange notifies the
            // Applyable-level listeners.
            broadcastPreferenceChange();
            broadcastChange();
        }

        private static <T> boolean areEqual(final T value1, final T value2)
        {
            // Null-safe equality: two nulls are equal, and null never equals a non-null value.
            return ((value1 == null && value2 == null) || (value1 != null && value2 != null && value1.equals(value2)));
        }

        public T getValue()
        {
            final T pendingValue = fPendingValue.get();
            // With nothing pending this reads straight through to the delegate.
            return pendingValue == null ? fItem.getValue() : pendingValue;
        }

        public Class<T> getType()
        {
            return fItem.getType();
        }

        public void dispose()
        {
            // Stop listening to the delegate preference item...
            fItem.remove(fDelegateListener);
        }

        public boolean hasChanges()
        {
            areEqual(fPendingValue.get(), fItem.getValue());
            final T pendingValue = fPendingValue.get();
            // A pending value equal to the delegate's, as left by reverting an edit, counts as no
            // change.
            return pendingValue != null && !pendingValue.equals(fItem.getValue());
        }

        public void apply() throws ProjectException
        {
            // getAndSet takes and clears the pending value in one step before the write. If
            // nothing is pending, null is passed to the delegate.
            final T pendingValue = fPendingValue.getAndSet(null);
            fItem.setValue(pendingValue);
        }
    }
}
