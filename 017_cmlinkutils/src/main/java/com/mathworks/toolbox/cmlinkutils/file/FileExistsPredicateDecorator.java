/*
 * Wraps a file predicate so that it rejects files that do not exist on disk.
 */
package com.mathworks.toolbox.cmlinkutils.file;

import com.mathworks.toolbox.cmlinkutils.filtering.PredicateDecorator;

import java.io.File;

import org.apache.commons.collections15.Predicate;

public class FileExistsPredicateDecorator extends PredicateDecorator {

	public FileExistsPredicateDecorator(
		final Predicate<File> subPredicate) {
		
		super(subPredicate);
	}

	@Override
	public boolean evaluate(final File file) {
		boolean excluded = !file.exists();
		// The short-circuit means the wrapped predicate is never asked about a missing file.
		return !excluded && super.evaluate(file);
	}
}
