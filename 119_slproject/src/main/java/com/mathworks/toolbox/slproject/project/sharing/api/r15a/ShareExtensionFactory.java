package com.mathworks.toolbox.slproject.project.sharing.api.r15a;

/**
 * Implement this interface to create a share extension.
 * <p>
 * A newer version of this interface can be found in the package
 * {@link com.mathworks.toolbox.slproject.project.sharing.api.r16a}.
 * </p>
 */
public interface ShareExtensionFactory {

    /**
     * Found through the implementors cache; its ID is the fully qualified class name.
     */
    ShareExtension create();

}
