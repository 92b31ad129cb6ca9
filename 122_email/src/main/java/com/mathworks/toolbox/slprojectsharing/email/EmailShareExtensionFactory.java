/*
 * Gives the sharing framework a way to obtain the email option: each call to create returns a new
 * EmailShareExtension.
 */
package com.mathworks.toolbox.slprojectsharing.email;

import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.project.sharing.api.r16a.ShareExtensionFactory;

/**
 * Factory for creating the {@link EmailShareExtension}
 */
public class EmailShareExtensionFactory implements ShareExtensionFactory {

    @Override
    public ShareExtension create() {
        return new EmailShareExtension();
    }

}
