/*
 * Acts as a diff path node for one shortcut entry point, named by that entry point's name.
 */
package com.mathworks.toolbox.slproject.project.snapshot.shortcut;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.snapshot.UniquePath;

public class ShortcutDiffPath extends UniquePath<EntryPoint> {
    public ShortcutDiffPath(EntryPoint shortcut) {
        super(shortcut);
    }

    public String getName() {
        return getRawPath().getName();
    }
}
