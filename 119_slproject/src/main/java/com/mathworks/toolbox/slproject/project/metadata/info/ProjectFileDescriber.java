package com.mathworks.toolbox.slproject.project.metadata.info;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.ProjectUUIDManager;

import java.io.File;

/**
 * Class responsible for returning descriptions for any file in the project. 
 * The absolute path is the default description unless there is an alternate description we can get.
 */
public class ProjectFileDescriber extends AugmentingEntityDescriber<File> implements GenericFileDescriber {

    /**
     * Resulting order is UUID specifier files first, then the given describer, then the absolute
     * path. Because the fallback accepts every file, canDescribe is always true.
     */
    public ProjectFileDescriber(GenericFileDescriber genericFileDescriber, ProjectUUIDManager projectUUIDManager) {
        super(new AugmentingEntityDescriber<>(new FallbackDescriber(), genericFileDescriber),
                new ProjectUUIDFileDescriber(projectUUIDManager));
    }

    private static class FallbackDescriber implements GenericFileDescriber {

        @Override
        public boolean canDescribe(File file) {
            return true;
        }

        @Override
        public String getDescriptionFor(File file) throws ProjectException {
            return file.getAbsolutePath();
        }

    }

}
