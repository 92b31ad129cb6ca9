package com.mathworks.toolbox.shared.computils.collections.change;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;

/**
 * Utility class used to compare two collection objects that differentiates changes from compared objects, additions, and deletions.
 *
 */
public class CollectionComparator {
   
    /**
     * Generates a difference collection using UUID<br>
     * 
     * @param oldItems old collection items.
     * @param newItems new collection items.
     *  
     * @return difference collection.
     */
    public static <T extends Unique> CollectionDifference<T> compare(Collection<T> oldItems, Collection<T> newItems) {
        // The UUID decides identity, so two items with the same UUID are matched as one object
        // even if their other fields differ.
        return compare(oldItems, newItems, new SafeTransformer<T, String>() {

            @Override
            public String transform(T in) {
                return in.getUUID();
            }
            
        });
    }
    
    /**
     * Generates a difference collection using a transform and the equal() method.<br>
     * 
     * @param oldItems old collection items.
     * @param newItems new collection items.
     * @param uuidTransform the transform to properly transform items into uuids.
     *  
     * @return difference collection.
     */
    public static <T> CollectionDifference<T> compare(Collection<T> oldItems, Collection<T> newItems, SafeTransformer<T, String> uuidTransform) {
        // This comparator only says equal (0) or not (1). No ordering is implied, and
        // getDifferences only tests for non-zero.
        return compare(oldItems, newItems, uuidTransform, new Comparator<T>() {

            @Override
            public int compare(T arg0, T arg1) {
               return arg0.equals(arg1)?0:1;
            }
            
        });
    }
    
    /**
     * Generates a difference collection using a comparator.<br>
     * 
     * @param oldItems old collection items.
     * @param newItems new collection items.
     * @param uuidTransform the transform to properly transform items into uuids.
     * @param comparator the comparator to compare objects.
     *  
     * @return difference collection.
     */
    public static <T> CollectionDifference<T> compare(Collection<T> oldItems, Collection<T> newItems, 
            SafeTransformer<T, String> uuidTransform, Comparator<T> comparator) {
        
        // Items that share a key keep only the last one in each collection, so duplicates inside
        // one collection are never reported.
        final Map<String, T> oldMap = ListTransformer.asMap(oldItems, uuidTransform);
        final Map<String, T> newMap = ListTransformer.asMap(newItems, uuidTransform);
        
        // Removed ids are old keys minus new keys. For example, old {a,b} and new {b,c} give
        // removed {a} and added {c}, and b is checked for modification.
        final Collection<String> removedIds = new HashSet<String>(oldMap.keySet());
        removedIds.removeAll(newMap.keySet());
        
        final Collection<T> removedEntries = getValues(oldMap, removedIds);
        
        final Collection<String> addedIds = new HashSet<String>(newMap.keySet());
        addedIds.removeAll(oldMap.keySet());
        
        final Collection<T> addedEntries = getValues(newMap, addedIds);
        
        // This must run after getValues, which still reads these keys. Afterwards both maps hold
        // only the shared keys, which getDifferences relies on.
        removeAllKeys(oldMap, removedIds);
        removeAllKeys(newMap, addedIds);
        
        final Collection<Pair<T, T>> differences = getDifferences(oldMap, newMap, comparator);
        
        // The three collections are computed once here, and each getter returns the same instance
        // on every call.
        return new CollectionDifference<T>() {
            
            @Override
            public Collection<T> getDeletions() {
                return removedEntries;
            }
            
            @Override
            public Collection<T> getAdditions() {
                return addedEntries;
            }
            
            @Override
            public Collection<Pair<T, T>> getModifications() {
                return differences;
            }
        };
    
    }
    
    /**
     * Output order follows the order of keys, which is HashSet iteration order here, not input
     * order.
     */
    private static <K, V> Collection<V> getValues(Map<K, V> map, Collection<K> keys) {
        Collection<V> values = new ArrayList<V>();
        for (K key: keys) {
            values.add(map.get(key));
        }
        return values;
    }
    
    /**
     * Expects both maps to hold the same keys. Pairs are (old, new), and only pairs the comparator
     * reports as non-zero are kept.
     */
    private static <T> Collection<Pair<T, T>> getDifferences(Map<String, T> oldItems, Map<String, T> newItems, 
            Comparator<T> comparator) {
        
        final Collection<Pair<T, T>> differences = new ArrayList<Pair<T, T>>();
        
        for (Map.Entry<String, T> entry : oldItems.entrySet()) {
            final T newItem = newItems.get(entry.getKey());
            final T oldItem = entry.getValue();
            // The comparator receives the new item first, so a comparator that is not symmetric
            // must expect this argument order.
            if (comparator.compare(newItem, oldItem) != 0) {
                /*
                 * The old value comes before the new value
                 */
                final Pair<T, T> difference = new Pair<T, T>(oldItem, newItem);
                
                differences.add(difference);
            }
        }
        return differences;
    }
    
    private static <T> boolean compare(T one, T two) {
        if (one == null || two == null) {
            return true;
        }else {
            return one.equals(two);
        }
    }
    
    private static<K, V> void removeAllKeys(Map<K, V> map, Collection<K> keys){
        for (K key: keys) {
            map.remove(key);
        }
    }
}
