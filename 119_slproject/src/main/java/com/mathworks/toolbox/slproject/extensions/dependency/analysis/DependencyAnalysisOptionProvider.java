/*
 * Supplies a collection of dependency analysis options to its callers.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.analysis;

import java.util.Collection;

public interface DependencyAnalysisOptionProvider {

	Collection<DependencyAnalysisOption> getOptions();
	
}
