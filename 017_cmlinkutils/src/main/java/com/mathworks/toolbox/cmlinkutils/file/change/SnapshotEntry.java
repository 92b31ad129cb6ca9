/*
 * One snapshot item: a path, a marker compared for modification, and a parent flag that comparison
 * keys treat as a directory.
 */
package com.mathworks.toolbox.cmlinkutils.file.change;

public interface SnapshotEntry<T> {
	
	public String getPath();
	
	public T getMarker();

	public boolean isParent();
}
