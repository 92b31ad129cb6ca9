/*
 * Contract for something that can undo its effects later through cleanup, and that reports its
 * category and a printable name.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.CleanupFailureException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

public interface CleanableTest {
	void cleanup() throws CleanupFailureException;
	TestCategory getTestCategory();
    String toString();
}
