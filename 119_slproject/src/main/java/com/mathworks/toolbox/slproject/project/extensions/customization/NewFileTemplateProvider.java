package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.matlab.api.explorer.NewFileTemplate;

/**
 * Provider of a {@link NewFileTemplate}.
 */
public interface NewFileTemplateProvider {
    /**
     * Each provider contributes a single template, not a collection.
     */
    NewFileTemplate provide();
}
