package com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeWorkspace;
import com.mathworks.services.ObjectRegistry;
import java.nio.file.Path;
import java.util.Vector;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The object browser's workspace node: the engine's "whos" reply becomes the node's children in
 * the object registry, one typed object per variable.
 */
class WorkspaceObjectTest {

    @Test
    void theEnginesVariablesBecomeTypedChildrenOfTheWorkspaceNode(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        NativeWorkspace.clear();
        NativeWorkspace.assign("x", new double[][] {{8, 1, 6}, {3, 5, 7}});
        NativeWorkspace.assign("s", "hello");
        WorkspaceObject workspace = new WorkspaceObject();
        try {
            String[] names = new String[0];
            for (int i = 0; i < 100 && names.length < 2; i++) {
                Thread.sleep(50);
                names = WorkspaceObject.getWorkspaceVariableNames();
            }
            assertArrayEquals(new String[] {"x", "s"}, names);
            Vector children = ObjectRegistry.getRegistry().getChildren(workspace);
            assertEquals(FullMatrix.class, children.get(0).getClass());
            assertEquals(CharMatrix.class, children.get(1).getClass());
        } finally {
            workspace.finish();
            NativeWorkspace.clear();
        }
    }

    /** A whos reply without text, as when evaluation yields no output, leaves the node empty. */
    @Test
    void aWhosReplyWithoutTextLeavesTheWorkspaceNodeEmpty(@TempDir Path prefs) {
        System.setProperty("prefdir", prefs.toString());
        WorkspaceObject workspace = new WorkspaceObject();
        try {
            assertDoesNotThrow(() -> workspace.new WorkspaceCallback(2).completed(0, null));
            assertTrue(ObjectRegistry.getRegistry().getChildren(workspace).isEmpty());
        } finally {
            workspace.finish();
        }
    }
}
