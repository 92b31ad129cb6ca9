/*
 * Supplies the dialog's content area, which follows the adder's refresh lifecycle. When a refresh
 * starts it shows a busy indicator. When the refresh ends it shows either the file-selection tree
 * with a descriptive label, or a "no files" message if getUnmanagedFiles is empty. newInstance
 * constructs the panel and then registers its listener with the model. The root stays empty until
 * the first refresh event arrives. The selector panel is built once and reused, while the message
 * panel is rebuilt each time a refresh finds nothing.
 */
package com.mathworks.toolbox.slproject.project.GUI.integrity.file;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.util.file.ProjectFileAdder;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.BusyAffordance;

import java.awt.BorderLayout;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MainFileAdderPanel implements DisposableComponent {

    /**
     * A BorderLayout container whose CENTER child is replaced wholesale by setRootComponent.
     * Callers only ever hold this outer component.
     */
    private final JComponent fRoot;
    private final ProjectFileAdder.Listener fListener; // Strongly reference this.
    private final ProjectFileAdder fProjectFileAdder;
    private final BusyAffordance fBusyAffordance;
    private final JComponent fFileAdderPanel;
    private final UnmanagedFileSelector fUnmanagedFileSelector;

    /**
     * Does not register the listener itself. newInstance does that after construction, so
     * callbacks can never reach a partly built panel.
     */
    private MainFileAdderPanel(ProjectFileAdder model, ViewContext viewContext) {
        fProjectFileAdder = model;
        fBusyAffordance = new BusyAffordance(BusyAffordance.AffordanceSize.SIZE_16x16_SCALED, SlProjectResources.getString("file.add.ui.busyMessage"));
        final JPanel panel = new MJPanel(new BorderLayout());
        fListener = new ProjectFileAdderResponse();
        // The selector registers its own listener on the same model to refresh its file tree.
        fUnmanagedFileSelector = UnmanagedFileSelector.create(model, viewContext);
        // Built once here and shown again after every refresh that finds files, so the selector
        // keeps its tree and checkbox state.
        this.fFileAdderPanel = createFileAdderPanel();
        fRoot = panel;
    }

    /**
     * Stacks the description label above the selector. The label is pinned to its preferred
     * height, while the selector uses its own size range.
     */
    private JComponent createFileAdderPanel() {
        final JPanel fileAdderPanel = new MJPanel();
        final GroupLayout fileAdderLayout = new GroupLayout(fileAdderPanel);
        fileAdderPanel.setLayout(fileAdderLayout);
        final JLabel fileLabel = new MJLabel(SlProjectResources.getString("file.add.ui.file.description"));
        fileAdderLayout.setAutoCreateGaps(true);
        fileAdderLayout.setAutoCreateContainerGaps(true);
        fileAdderLayout.setHorizontalGroup(fileAdderLayout.createParallelGroup()
                .addComponent(fileLabel)
                .addComponent(this.fUnmanagedFileSelector.getComponent())
        );
        fileAdderLayout.setVerticalGroup(fileAdderLayout.createSequentialGroup()
                .addComponent(fileLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(this.fUnmanagedFileSelector.getComponent())
        );
        return fileAdderPanel;
    }

    /**
     * Shown instead of the selector when a refresh yields no unmanaged files. A new panel is
     * created on each such refresh.
     */
    private JComponent createNoFilesFoundPanel() {
        final JPanel panel = new MJPanel();
        final GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        final JLabel label = new MJLabel(SlProjectResources.getString("file.add.ui.noFiles.description"));
        // A fixed component name lets this label be located by name within the component
        // hierarchy.
        label.setName("NoFilesToAddLabel");
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(label)
        );
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(label, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        return panel;
    }

    private class ProjectFileAdderResponse implements ProjectFileAdder.Listener {

        public void refreshStarted() {
            setBusy();
        }

        public void refreshEnded() {
            showFileAdderUI();
        }

        /**
         * The choice is made on the event thread when the posted task runs. For example, zero
         * unmanaged files gives the message panel, while three files give the reused selector
         * panel.
         */
        private void showFileAdderUI() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setRootComponent(MainFileAdderPanel.this.fProjectFileAdder.getUnmanagedFiles().isEmpty() ?
                            createNoFilesFoundPanel() :
                            MainFileAdderPanel.this.fFileAdderPanel
                    );
                }
            });
        }

        /**
         * Starts the busy animation on the calling thread, but posts the swap of the root content
         * to the event thread.
         */
        private void setBusy() {
            MainFileAdderPanel.this.fBusyAffordance.start();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    MainFileAdderPanel.this.setRootComponent(MainFileAdderPanel.this.fBusyAffordance.getComponent());
                }
            });
        }
    }

    /**
     * Creates a new instance of this class.
     */
    public static MainFileAdderPanel newInstance(ProjectFileAdder model, ViewContext viewContext) {
        final MainFileAdderPanel panel = new MainFileAdderPanel(model, viewContext);
        model.add(panel.fListener);
        return panel;
    }

    /**
     * Removes the previous child first, because BorderLayout's CENTER holds only one component.
     * revalidate makes the container lay out the new child.
     */
    private void setRootComponent(JComponent component) {
        fRoot.removeAll();
        fRoot.add(component, BorderLayout.CENTER);
        fRoot.revalidate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent getComponent() {
        return fRoot;
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {
        // Stops the busy animation, in case a refresh never ended, and releases the selector's
        // resources.
        fBusyAffordance.stop();
        fUnmanagedFileSelector.dispose();
    }
}
