/*
 * Collects properties of type T against path entries and keeps every property added for an entry
 * in the order it was added. updateRegistry turns each addition, deletion and modification in a
 * CollectionDifference into an entry and a property through the two supplied transformers.
 * findChangeAtPath returns the first stored property of the requested class, or null if none
 * matches.
 */
package com.mathworks.toolbox.cmlinkutils.trees.path;

import com.mathworks.toolbox.cmlinkutils.collections.change.CollectionDifference;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PropertyRegistry<T,U> {

    private final Map<PathEntry<U>, Collection<T>> fStore;

    public PropertyRegistry() {

        fStore = new HashMap<PathEntry<U>, Collection<T>>();

    }

    public void add(PathEntry<U> pathEntry, T changeEntry){

        // getPropertiesAt returns the stored list or a fresh empty one, and put stores it, so the
        // first add for an entry creates that entry's list.
        Collection<T> changes = getPropertiesAt(pathEntry);

        changes.add(changeEntry);

        fStore.put(pathEntry, changes);

    }

    public <V extends T> void addAll(PathEntry<U> pathEntry, Collection<V> changeEntry){

        for(V change : changeEntry){

            add(pathEntry, change);

        }

    }

    public Collection<T> getPropertiesAt(PathEntry<U> pathEntry){

        Collection<T> changes = fStore.get(pathEntry);

        if(changes == null){

            changes = new ArrayList<T>();

        }

        // An entry with no properties gets a new empty list that is not stored, so adding to this
        // list directly does not change the registry.
        return changes;

    }

    public Collection<PathEntry<U>> getPaths(){

        return new ArrayList<PathEntry<U>>(fStore.keySet());

    }

    public <V extends Unique> void updateRegistry(CollectionDifference<V> diff,
                                                  SafeTransformer<V, PathEntry<U>> entryTransformer,
                                                  SafeTransformer<Pair<V,V>, T> propertyTransformer){

        for(V addition : diff.getAdditions()){

            // Additions are passed as (null, added) and deletions as (deleted, null), which lets
            // the property transformer tell the three kinds apart; modifications keep their own
            // pair and are filed under the entry of the pair's first element.
            add(entryTransformer.transform(addition), propertyTransformer.transform(new Pair<V, V>(null, addition)));

        }

        for(V deletion : diff.getDeletions()){

            add(entryTransformer.transform(deletion), propertyTransformer.transform(new Pair<V, V>(deletion, null)));

        }

        for(Pair<V,V> property : diff.getModifications()){

            add(entryTransformer.transform(property.getFirst()), propertyTransformer.transform(property));

        }

    }

    public <V extends T> V findChangeAtPath(PathEntry<U> path, Class<V> clazz){

        Collection<T> changes = getPropertiesAt(path);

        for(T change : changes){

            if(clazz.isInstance(change)){

                return (V) change;

            }

        }

        return null;

    }

}
