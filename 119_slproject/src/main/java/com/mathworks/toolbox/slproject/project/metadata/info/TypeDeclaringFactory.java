/*
 * A path finder factory that also names the manager class it accepts.
 */
package com.mathworks.toolbox.slproject.project.metadata.info;

import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;

interface TypeDeclaringFactory<T extends MetadataManager> extends PathFinderFactory {

    Class<T> getType();

}
