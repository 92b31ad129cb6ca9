/*
 * Subclass of ReadableWebComponent that adds nothing beyond passing the name to it.
 */
package com.mathworks.toolbox.coder.web.embed;

import org.jetbrains.annotations.NotNull;

/**
 * Unimplemented at this time.
 */
public class EditableWebComponent extends ReadableWebComponent {
    public EditableWebComponent(@NotNull String name) {
        super(name);
    }
}
