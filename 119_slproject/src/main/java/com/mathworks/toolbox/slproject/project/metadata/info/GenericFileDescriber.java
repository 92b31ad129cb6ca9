package com.mathworks.toolbox.slproject.project.metadata.info;

import java.io.File;

/**
 * Class responsible for getting descriptions for arbitrary files, including project
 * metadata files.
 */
public interface GenericFileDescriber extends EntityDescriber<File> {

}
