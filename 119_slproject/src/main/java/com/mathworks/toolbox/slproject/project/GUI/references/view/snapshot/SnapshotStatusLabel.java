/*
 * Shows the date of the snapshot stored for one folder reference and keeps it current. newInstance
 * builds the field, queues a first refresh on ProjectExecutor, and then registers a listener that
 * refreshes when references or a reference snapshot change. Each refresh looks up the stored
 * snapshot through the project's reference manager off the event thread. It then hands the
 * finished text to the Swing event thread. If the lookup throws, the empty-state text is shown.
 * dispose removes the listener and must be called when the field is dropped.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshot;
import com.mathworks.toolbox.slproject.project.snapshot.SnapshotUtil;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class SnapshotStatusLabel implements DisposableComponent {

    private final ProjectManager fRoot;
    private final FolderReference fReference;
    /**
     * A non-editable text field with no border and no background, so it looks like a label.
     */
    private JTextComponent fLabel;
    private ProjectEventsListener fListner;
    public static String ID = "SnapshotStatusLabel";

    private SnapshotStatusLabel(ProjectManager rootProject, FolderReference referenceFolder) {
        fLabel = new MJTextField(" ");
        fLabel.setEditable(false);
        fLabel.setBorder(null);
        fLabel.setOpaque(false);
        // The fixed name lets the component be found by name in the Swing tree.
        fLabel.setName(ID);
        fRoot = rootProject;
        fReference = referenceFolder;
        // Only these two events cause a refresh; other project events leave the text as it is.
        fListner = new AbstractProjectEventsListener() {

            @Override
            public void referencesChanged() {
                update();
            }

            @Override
            public void referenceSnapshotChanged() {
                update();
            }
        };
    }

    @ThreadCheck(access = OnlyEDT.class)
    public static SnapshotStatusLabel newInstance(ProjectManager project, FolderReference referenceFolder) {
        final SnapshotStatusLabel statusLabel = new SnapshotStatusLabel(project, referenceFolder);

        // The first lookup runs on ProjectExecutor, which matches the NotEDT check on update.
        // Until it finishes, the field shows the single space set in the constructor.
        ProjectExecutor.getInstance().execute(new Runnable() {
            public void run() {
                statusLabel.update();
            }
        });

        // The listener is added after the first refresh is queued, so an event in between just
        // triggers one more refresh.
        project.addListener(statusLabel.fListner);

        return statusLabel;
    }

    @ThreadCheck(access = NotEDT.class)
    private void update() {
        ProjectSnapshot snapshot = null;
        try {
            snapshot = fRoot.getProjectReferenceManager().getSnapshotFor(fReference);
        } catch (ProjectException e) {
            // No stored snapshot available: show the empty description
            snapshot = null;
        }
        // With no snapshot, the empty description is shown; otherwise the formatted date is
        // inserted into the description text.
        final String toShow = snapshot == null ?
                SlProjectResources.getString("view.references.snapshot.description.empty") :
                SlProjectResources.getString("view.references.snapshot.description",
                        SnapshotUtil.getCorrectlyFormattedDate(snapshot));

        // The text is computed off the event thread, but setText is queued onto it, as Swing
        // requires.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fLabel.setText(toShow);
            }
        });
    }

    public void dispose() {
        // Only the listener is removed; a refresh already queued still runs and sets the text.
        fRoot.removeListener(fListner);
    }

    @ThreadCheck(access = OnlyEDT.class)
    public JComponent getComponent() {
        return fLabel;
    }
}
