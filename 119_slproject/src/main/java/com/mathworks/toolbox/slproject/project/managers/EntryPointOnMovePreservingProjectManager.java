/*
 * Wraps another project manager so that moving a file or folder carries its entry points along.
 * Before passing the move on, it collects the affected entry points: for a folder, every entry
 * point whose file lies under it; for a single file, the entry point found for that file. After
 * the wrapped manager finishes the move, it registers each collected entry point again through
 * setEntryPoint, with its file re-rooted from src to dest.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A {@code ProjectManager} that preserves entry points before and after the move operation.
 */
public class EntryPointOnMovePreservingProjectManager extends ProjectManagerDecorator {
    public EntryPointOnMovePreservingProjectManager(ProjectManager decorated) {
        super(decorated);
    }

    @Override
    public void move(File src, File dest, ProjectManager.Attribute... attributes) throws ProjectException {
        // Entry points are read before super.move, while their files are still at the old
        // locations.
        EntryPointManager manager = getEntryPointManager();

        EntryPoint exactEntryPoint = manager.getEntryPoint(src);
        Collection<EntryPoint> entryPoints = manager.getEntryPoints();
        String srcAbsolutePath = src.getAbsolutePath();

        Collection<EntryPoint> entryPointsInDirectory = new ArrayList<EntryPoint>();

        if (src.isDirectory()) {
            for (EntryPoint entryPoint : entryPoints) {
                if (isChildOf(srcAbsolutePath, entryPoint.getFile())) {
                    entryPointsInDirectory.add(entryPoint);
                }
            }
        } else if (exactEntryPoint != null) {
            // The source is a single file with an entry point; record it for re-creation.
            entryPointsInDirectory.add(exactEntryPoint);
        }

        super.move(src, dest, attributes);

        for (EntryPoint entryPoint : entryPointsInDirectory) {
            EntryPointDefinition definition = new EntryPointDefinition(entryPoint);

            try {
                // changeRoot maps the old file from under src to the same place under dest; its
                // IOException is rethrown as CoreProjectException.
                definition.setFile(
                        FileUtil.changeRoot(entryPoint.getFile(), src, dest));
                manager.setEntryPoint(definition);
            } catch (IOException e) {
                throw new CoreProjectException(e);
            }
        }
    }

    /**
     * Adding the separator keeps sibling names from matching as prefixes: with parent /p/a, the
     * file /p/ab/x.m is rejected, while /p/a/x.m is accepted.
     */
    private static boolean isChildOf(String parentPath, File preMoveFile) {
        String prefix = parentPath.endsWith(File.separator) ? parentPath : parentPath + File.separator;
        return preMoveFile.getAbsolutePath().startsWith(prefix);
    }
}
