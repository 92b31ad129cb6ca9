/*
 * Builds the view for a single export profile: a header with the profile name sits above a
 * vertical split. The top of the split holds the file label filter controls and the bottom holds
 * the exported label widget. create constructs the widget and then registers its listener with the
 * profile manager, so the header refreshes whenever the manager reports that profiles changed.
 * dispose disposes both child widgets and unregisters that listener, so every widget returned by
 * create must be disposed to stop receiving events. The header text is read from the profile on
 * the calling thread and is set on the label through SwingUtilities.invokeLater.
 */
package com.mathworks.toolbox.slproject.project.GUI.export.profiles.profile;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.shared.computils.widgets.NarrowSplitPane;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.export.profiles.profile.file.FileLabelFilterControlWidget;
import com.mathworks.toolbox.slproject.project.GUI.export.profiles.profile.label.ExportedLabelWidget;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewTree;
import com.mathworks.toolbox.slproject.project.GUI.util.UIConstants;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.savable.EventBroadcastingExportSavableProfileManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class ExportProfileWidget implements DisposableComponent
{
    /**
     * Component name given to the header label so that it can be found by name.
     */
    public static final String HEADER_NAME = "ProfileNameHeader";

    private final JPanel fRoot;
    private final DisposableComponent fFileFilterControlWidget;
    private final ExportedLabelWidget fExportedLabelWidget;
    private final EventBroadcastingExportSavableProfileManager.Listener fListener;
    /**
     * Kept only so that dispose can remove the same listener that create registered.
     */
    private final EventBroadcastingExportSavableProfileManager fProfileManager;

    /**
     * Private so that callers go through create, which is the only place the listener is
     * registered.
     */
    private ExportProfileWidget(ExportProfile profile,
                                EventBroadcastingExportSavableProfileManager profileManager,
                                ProjectManager iProjectManager,
                                ViewContext viewContext)
    {
        fProfileManager = profileManager;

        // The header keeps the profile and reads its name again on each refresh, so it shows
        // renames without being rebuilt.
        final NameHeader nameHeader = new NameHeader(profile);

        // Both child widgets receive the same profile, manager, project manager and view context,
        // and both are disposed in dispose.
        fFileFilterControlWidget = new FileLabelFilterControlWidget(profile, profileManager,
                                                                    iProjectManager, viewContext);
        fExportedLabelWidget = new ExportedLabelWidget(profile, profileManager,
                                                       iProjectManager, viewContext);

        fRoot = new MJPanel(new BorderLayout());
        fRoot.setBackground(Color.WHITE);
        fRoot.setOpaque(true);
        nameHeader.getComponent().setBorder(UIConstants.FOOTER_SEPARATOR);
        fRoot.add(nameHeader.getComponent(), BorderLayout.NORTH);
        final JSplitPane splitPane =
            new NarrowSplitPane(JSplitPane.VERTICAL_SPLIT,
                                fFileFilterControlWidget.getComponent(),
                                fExportedLabelWidget.getComponent());
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        // Splits the height evenly between the filter controls and the exported labels.
        splitPane.setDividerLocation(0.5);
        // Applied again once the pane first has a size, since a proportion of zero height is ignored.
        splitPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
                // Resize events that still report zero height are skipped; once the divider has
                // been placed, the listener removes itself so that later resizes do not reset a
                // divider the user has moved.
                if (splitPane.getHeight() > 0) {
                    splitPane.setDividerLocation(0.5);
                    splitPane.removeComponentListener(this);
                }
            }
        });
        fRoot.add(splitPane, BorderLayout.CENTER);

        // Created here but registered only in create, so no change event can reach the widget
        // before construction finishes.
        fListener = new EventBroadcastingExportSavableProfileManager.Listener() {
            public void profilesChanged() { nameHeader.updateHeader(); }
        };
    }

    public static DisposableComponent create(ExportProfile profile,
                                             EventBroadcastingExportSavableProfileManager profileManager,
                                             ProjectManager iProjectManager,
                                             ViewContext viewContext)
    {
        final ExportProfileWidget result = new ExportProfileWidget(profile, profileManager,
                                                                   iProjectManager, viewContext);
        profileManager.add(result.fListener);

        return result;
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }

    @Override
    public void dispose()
    {
        fFileFilterControlWidget.dispose();
        fExportedLabelWidget.dispose();
        // Without this, the manager would keep calling into the header of a discarded widget.
        fProfileManager.remove(fListener);
    }

    /**
     * Header panel holding one bold label. With MARGIN at 10 (an example value), the label gets 15
     * pixels on the left, 10 on the right and 20 above and below.
     */
    private static class NameHeader implements ComponentBuilder
    {
        private final JComponent iRoot;
        private final JLabel iLabel;
        private final ExportProfile iExportProfile;

        private NameHeader(ExportProfile profile)
        {
            iExportProfile = profile;
            iLabel = new MJLabel();
            iLabel.setName(HEADER_NAME);

            final JPanel panel = new MJPanel();
            panel.setBackground(ProjectViewTree.BACKGROUND_COLOR);
            panel.setOpaque(true);

            // Called before the label is laid out; the text is applied later on the event thread
            // in any case.
            updateHeader();

            final GroupLayout layout = new GroupLayout(panel);
            panel.setLayout(layout);
            layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGap(UIConstants.MARGIN).addGap(UIConstants.MARGIN / 2).addComponent(iLabel)
                .addGap(UIConstants.MARGIN));
            layout.setVerticalGroup(layout.createSequentialGroup()
                .addGap(2 * UIConstants.MARGIN).addComponent(iLabel).addGap(2 * UIConstants.MARGIN));

            panel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.GRAY));

            iRoot = panel;
        }

        @Override
        public JComponent getComponent()
        {
            return iRoot;
        }

        private void updateHeader()
        {
            try {
                // getName may throw ProjectException; the label then keeps its previous text and
                // the exception is only logged.
                final String name = iExportProfile.getName();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        // Produces HTML text such as "<b>Title</b>: MyProfile", where Title is the
                        // localized view title.
                        iLabel.setText("<html><b>" +
                                       SlProjectResources.getString("export.profile.ui.profile.view.title") +
                                       "</b>: " +
                                       name + "</html>");
                    }
                });
            }
            catch (ProjectException e) {
                ProjectExceptionHandler.logException(e);
            }
        }
    }
}
