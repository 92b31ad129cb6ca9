/*
 * A named top-level group; listRoots supplies the artifacts shown directly under its header row.
 */
package com.mathworks.toolbox.coder.functionbrowser;

import java.util.Set;

public interface FunctionBrowserCategory {

    String getName();

    Set<Artifact> listRoots();
}
