/*
 * Declares three progress callbacks for adding files, taking a count, a file name, and nothing.
 */
package com.mathworks.toolbox.slproject.project.creation;

public interface AddFilesToProjectListener {

	void start(int count);

	void fileAdded(String file);

	void stop();
}
