/*
 * Hosts a Nide in a standalone Swing frame that shows one source file at a time. The private
 * constructor runs on the event dispatch thread and wires three parts into a new Nide: an
 * integration context, an editor-application factory and a StandaloneClient frame. It then
 * registers a single artifact set. newInstance builds the editor synchronously through
 * invokeAndWait. showFile adds the file to the artifact set, asks the Nide to show it, prunes
 * every other artifact and reveals the frame. The client's setIntegratedEditor and
 * showFileLoadFailure replace the frame content, and show, hide and dispose hand their work to the
 * event dispatch thread.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.nide.CoderEditorApplicationFactory;
import com.mathworks.toolbox.coder.nide.Nide;
import com.mathworks.toolbox.coder.nide.NideArtifact;
import com.mathworks.toolbox.coder.nide.NideArtifactSet;
import com.mathworks.toolbox.coder.nide.NideClient;
import com.mathworks.toolbox.coder.nide.NideEditorIntegrationContext;
import com.mathworks.toolbox.coder.nide.NideException;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorApplication;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorApplicationImpl;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorLayerProvider;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorUtils;
import com.mathworks.toolbox.coder.nide.editor.EditorIntegrationContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NideDebugEditor {


    private final Nide fIde;
    private final NideEditorIntegrationContext fIntegrationContext;
    private final StandaloneClient fClient;
    private final NideArtifactSet fArtifactSet;


    /**
     * The first step asserts that this runs on the event dispatch thread. The visible flag lets
     * callers defer showing; newInstance passes false, so the frame first appears when showFile
     * calls show.
     */
    private NideDebugEditor(final int width, final int height, final boolean visible) {
        MJUtilities.assertEventDispatchThread();
        fIntegrationContext = new IntegrationContextImpl();
        fClient = new StandaloneClient(width, height);
        fIde = new Nide(fIntegrationContext, new EditorApplicationFactoryImpl(), fClient);
        // This is the only artifact set; showFile both adds to it and prunes it.
        fArtifactSet = fIde.addArtifactSet("myartifacts", "Files");
        if (visible) {
            show();
        }
    }


    @NotNull
    public static NideDebugEditor newInstance() throws InterruptedException, InvocationTargetException {
        // Defaults to an 800 by 600 frame with no file loaded.
        return newInstance(800, 600, null);
    }

    @NotNull
    public static NideDebugEditor newInstance(final int width,
                                              final int height,
                                              @Nullable final String path) throws InterruptedException, InvocationTargetException {
        // The anonymous Runnable can only capture effectively final locals, so the reference
        // carries the editor out of it. invokeAndWait blocks until run finishes, so get sees the
        // stored editor. An exception in run surfaces as InvocationTargetException instead.
        final AtomicReference<NideDebugEditor> holder = new AtomicReference<>();
        SwingUtilities.invokeAndWait(new Runnable() {

            @Override
            public void run() {
                final NideDebugEditor editor = new NideDebugEditor(width, height, false);
                holder.set(editor);
                // A null or empty path loads nothing and leaves the frame hidden.
                if (path != null && !path.isEmpty()) {
                    editor.showFile(path);
                }
            }
        });
        return holder.get();
    }

    /**
     * A relative path is resolved against the path model's current folder. For example, "foo.m"
     * with a current folder of /work becomes /work/foo.m. An absolute path is used unchanged.
     */
    public void showFile(@NotNull final String s) {
        File file = new File(s);
        if (!file.isAbsolute()) {
            file = new File(
                MatlabPathModel.getInstance().getCurrentFolder().toFile(),
                s);
        }
        showFile(file);
    }

    public void showFile(@NotNull final File file) {
        // The artifact set, the Nide and the frame are all touched from inside this Runnable on
        // the event dispatch thread.
        MJUtilities.runOnEventDispatchThread(new Runnable() {

            @Override
            public void run() {

                // A failed add is only printed to standard output; showing, pruning and revealing
                // still run afterwards.
                try {
                    fArtifactSet.addSourceArtifact(file);
                } catch (final NideException e) {
                    e.printStackTrace(System.out);
                }

                fIde.showFile(file);

                // Iterating a copy lets removeArtifact change the set without disturbing the loop.
                // Afterwards only artifacts whose file equals the shown one remain, so showing b.m
                // after a.m leaves just b.m.
                final Iterable<NideArtifact> copy = new LinkedList<>(fArtifactSet.getArtifacts());
                for (final NideArtifact artifact : copy) {
                    if (!file.equals(artifact.getFile())) {
                        fArtifactSet.removeArtifact(artifact);
                    }
                }
                show();
            }
        });
    }


    public void show() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {

            @Override
            public void run() {
                fClient.setVisible(true);
            }

        });
    }

    public void hide() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {

            @Override
            public void run() {
                fClient.setVisible(false);
            }

        });
    }

    /**
     * Only the client frame is hidden and disposed; the Nide and the artifact set are left as they
     * are.
     */
    public void dispose() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {

            @Override
            public void run() {
                fClient.dispose();
            }

        });
    }


    /**
     * NideClient that renders whichever editor it is given as the sole content of one JFrame.
     */
    private static class StandaloneClient implements NideClient {

        private final JFrame fFrame;

        private Nide fClientIde;

        private StandaloneClient(final int width,
                                 final int height) {
            fFrame = new MJFrame("MATLAB Coder Editor");
            fFrame.setSize(width, height);
            // Passing null centers the frame on the screen.
            fFrame.setLocationRelativeTo(null);
            // Closing the window disposes only this frame and does not exit the application.
            fFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            fFrame.setMinimumSize(new Dimension(100, 100));
            fFrame.getContentPane().setLayout(new BorderLayout());
            updateTitle(null);
        }


        public void setVisible(final boolean visible) {
            fFrame.setVisible(visible);
        }


        @Override
        public void setNide(final Nide ide) {
            fClientIde = ide;
        }

        @Override
        public void dispose() {
            fFrame.setVisible(false);
            fFrame.dispose();
        }

        @Override
        public boolean isSupportsEditor(final NideArtifact forArtifact)  {
            // Every artifact is accepted for an integrated editor.
            return true;
        }

        @Override
        public void setIntegratedEditor(
                final Editor editor,
                final NideArtifact forArtifact) {
            // Clearing the pane first keeps at most one editor component in it. A null editor
            // leaves the pane empty while the title still follows the artifact.
            fFrame.getContentPane().removeAll();
            updateTitle(forArtifact);
            if (editor != null) {
                fFrame.getContentPane().add(editor.getComponent());
            }
            // revalidate and repaint are needed after swapping children so the new layout is
            // computed and drawn.
            fFrame.revalidate();
            fFrame.repaint();
        }

        @Override
        public void showFileLoadFailure(final File file) {
            // The editor is replaced by a label naming the file, and the title drops any file
            // suffix.
            fFrame.getContentPane().removeAll();
            updateTitle(null);
            fFrame.getContentPane().add(new MJLabel("Error displaying file: " + file.getName()));
            fFrame.revalidate();
            fFrame.repaint();
        }

        @Override
        public void setSuppressCaretUpdates(final boolean suppress) {

        }
        
        private void updateTitle(@Nullable final NideArtifact forArtifact) {
            // The title gets a " - name" suffix when the artifact has a file, e.g. " - foo.m".
            // With a null artifact or no file it has no suffix.
            fFrame.setTitle(String.format("MATLAB Coder Editor%s", (forArtifact == null || forArtifact.getFile() == null) ?
                "" : " - " + forArtifact.getFile().getName()));
        }
    }

    /**
     * Reports a fixed context title and treats every backing store as a managed document.
     */
    private class IntegrationContextImpl extends NideEditorIntegrationContext {

        @Override
        public String getContextTitle() {
            return "MATLAB Coder Editor";
        }

        @Override
        public boolean isManagedDocument(final BackingStore<Document> forBackingStore) {
            return true;
        }
    }

    /**
     * Builds the editor application against the outer editor's fIntegrationContext, not the
     * integrationContext argument. Each supplied layer provider is installed in iteration order,
     * and the last application created is kept in fEditorApp.
     */
    private class EditorApplicationFactoryImpl implements CoderEditorApplicationFactory {

        private CoderEditorApplicationImpl fEditorApp;

        @Override
        public CoderEditorApplication createCoderEditorApplication(final EditorIntegrationContext integrationContext,
                final Collection<CoderEditorLayerProvider> layerProviders) {
            fEditorApp = new CoderEditorApplicationImpl(fIntegrationContext,
                    CoderEditorUtils.DEFAULT_EDITOR_CLIENT_FACTORY);
            for (final CoderEditorLayerProvider layerProvider : layerProviders) {
                fEditorApp.installEditorLayerProvider(layerProvider);
            }
            return fEditorApp;
        }
    }
}
