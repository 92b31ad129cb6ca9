/*
 * The result of comparing two collections: the items deleted, the items added, and the items
 * modified, each modified item paired with its earlier and later version.
 */
package com.mathworks.toolbox.cmlinkutils.collections.change;

import com.mathworks.util.Pair;

import java.util.Collection;

public interface CollectionDifference<T> {
	public Collection<T> getDeletions();
	
	public Collection<T> getAdditions();
	
	public Collection<Pair<T, T>> getModifications();
}
