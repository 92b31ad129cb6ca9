/*
 * Creates a new ToolboxShareExtension on every call; extensions keep no instance state and share
 * one customization through a static holder.
 */
package com.mathworks.toolbox.slprojectsharing.toolbox;

import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.project.sharing.api.r16a.ShareExtensionFactory;

/**
 * Factory that produces toolbox share extensions.
 */
public class ToolboxShareExtensionFactory implements ShareExtensionFactory
{
    @Override
    public ShareExtension create()
    {
        return new ToolboxShareExtension();
    }
}
