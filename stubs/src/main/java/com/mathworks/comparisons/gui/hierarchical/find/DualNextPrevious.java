/*
 * Stand-in for the host comparison tool's walk over the items of a report and the places within them
 * (com.mathworks.comparisons.gui.hierarchical.find.DualNextPrevious): each item in order, where it
 * matches, then the places within it.
 */
package com.mathworks.comparisons.gui.hierarchical.find;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

public final class DualNextPrevious {
    private DualNextPrevious() {
    }

    public static class DualNavigable<D> implements Navigable<LocationPath> {
        private final Navigable<D> fItems;
        private final Predicate<D> fMatches;
        private final Transformer<D, Navigable<LocationPath>> fPlacesWithin;

        public DualNavigable(Navigable<D> items, Predicate<D> matches,
                             Transformer<D, Navigable<LocationPath>> placesWithin) {
            fItems = items;
            fMatches = matches;
            fPlacesWithin = placesWithin;
        }

        @Override
        public NextPrevious<LocationPath> newAtStart() {
            return new NavigableListAdapter.Cursor<>(new Places().fPlaces, 0, -1);
        }

        @Override
        public NextPrevious<LocationPath> newAtEnd() {
            List<LocationPath> places = new Places().fPlaces;
            return new NavigableListAdapter.Cursor<>(places, places.size(), places.size() - 1);
        }

        /**
         * At a place of the walk, the cursor stands there; at an item's place that is not in the walk,
         * the next place is the first within or after that item.
         */
        @Override
        public NextPrevious<LocationPath> newAt(LocationPath current) {
            Places places = new Places();
            int index = places.fPlaces.indexOf(current);
            if (index >= 0) {
                return new NavigableListAdapter.Cursor<>(places.fPlaces, index + 1, index - 1);
            }
            int item = current == null ? -1 : places.fItems.indexOf(current.root());
            if (item < 0) {
                return newAtStart();
            }
            int next = 0;
            while (next < places.fPlaces.size() && (places.fOwners.get(next) < item
                    || places.fOwners.get(next) == item && places.fPlaces.get(next).length() == 1)) {
                next++;
            }
            return new NavigableListAdapter.Cursor<>(places.fPlaces, next, next - 1);
        }

        /** The walk as it stands now: its places, and the index of the item each is in. */
        private final class Places {
            private final List<D> fItems = new ArrayList<>();
            private final List<LocationPath> fPlaces = new ArrayList<>();
            private final List<Integer> fOwners = new ArrayList<>();

            private Places() {
                NextPrevious<D> items = DualNavigable.this.fItems.newAtStart();
                while (items.hasNext()) {
                    fItems.add(items.next());
                }
                for (int i = 0; i < fItems.size(); i++) {
                    D item = fItems.get(i);
                    if (fMatches.evaluate(item)) {
                        fPlaces.add(new ImmutableLocation(item));
                        fOwners.add(i);
                    }
                    NextPrevious<LocationPath> within = fPlacesWithin.transform(item).newAtStart();
                    while (within.hasNext()) {
                        fPlaces.add(ImmutableLocation.within(item, within.next()));
                        fOwners.add(i);
                    }
                }
            }
        }
    }
}
