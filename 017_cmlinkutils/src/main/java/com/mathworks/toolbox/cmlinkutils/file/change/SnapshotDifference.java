/*
 * A path-only view of a snapshot comparison: the deleted, added and modified paths as strings.
 */
package com.mathworks.toolbox.cmlinkutils.file.change;

import java.util.Collection;

public interface SnapshotDifference {

	public Collection<String> getDeletions();

	public Collection<String> getAdditions();
	
	public Collection<String> getModifications();

}
