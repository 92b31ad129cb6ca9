package com.mathworks.toolbox.shared.computils.collections;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 
 * Utility methods that operate on collections of objects
 *
 */
public class CollectionUtil {
    
	/**
	 * Create one collection containing all of the items in the collections 
	 * passed in.
	 */
	@SafeVarargs
    public static <T> Collection<T> join(Collection<? extends T>... collections) {
        // Items keep argument order and duplicates are kept. A null collection argument makes
        // addAll throw.
        Collection<T> combination = new ArrayList<T>();
        for (Collection<? extends T> collection : collections) {
            combination.addAll(collection);
        }
        return combination;
    }
}
