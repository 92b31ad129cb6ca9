/*
 * Produces the current snapshot entries; ChangeReportingDialog calls it before and after an
 * operation.
 */
package com.mathworks.toolbox.cmlinkutils.file.change;

import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.util.Collection;

public interface SnapshotGenerator<T> {
	public Collection<SnapshotEntry<T>> getSnapshot() throws FileException;
}
