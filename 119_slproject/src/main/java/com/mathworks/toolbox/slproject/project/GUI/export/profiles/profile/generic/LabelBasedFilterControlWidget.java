/*
 * Builds the editor panel for one export profile's label filters. A header holds a subclass title
 * and a square add button, above a scroll pane wrapping a LabelBasedFilterView that lists the
 * current labels. Subclasses supply two conversions: label to stored strategy item for adding and
 * removing, and stored item back to label-based item for display. They also supply the title,
 * dialog advice and built-in label policy. The add button runs a label dialog on the EDT, then
 * converts and adds the chosen labels on the project executor. Nothing here redraws the list; the
 * view does that from its profile manager listener. dispose detaches that listener.
 */
package com.mathworks.toolbox.slproject.project.GUI.export.profiles.profile.generic;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.LabelCheckboxSelectionDialog;
import com.mathworks.toolbox.slproject.project.GUI.util.UIConstants;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.item.LabelBasedExportItem;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;
import com.mathworks.toolbox.slproject.project.archiving.profile.savable.EventBroadcastingExportSavableProfileManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Editor widget to add labels and remove labels for a specific export profile.
 * The editor should be applicable for any type of label filtering.
 */
public abstract class LabelBasedFilterControlWidget implements DisposableComponent {
    /**
     * Name of the add button, so it can be found by name.
     */
    public static final String BUTTON_NAME = "AddLabelButton";

    /**
     * Bundle of sharing messages; subclasses read their radio button captions from it.
     */
    protected static final ResourceBundle RESOURCES = XMLMessageSystem.getBundle("MATLAB:project:sharing");

    private final DisposableComponent fLabelFileView;
    private final JComponent fAddButton;
    private final JComponent fRoot;

    /**
     * The order matters. The view is built first, and the add button is built before the main
     * panel because createHeaderPanel places fAddButton. These calls reach overridable methods
     * such as createTitle before any subclass field is assigned. The two this::convert references
     * pick the Label and ExportStrategyItem overloads from the view's transformer parameter types.
     */
    public LabelBasedFilterControlWidget(final ExportProfile exportProfile, final EventBroadcastingExportSavableProfileManager profileManager, final ProjectManager projectManager, final ViewContext viewContext) {
        fLabelFileView = LabelBasedFilterView.newInstance(exportProfile, profileManager, projectManager, viewContext, this::convert, this::convert);
        fAddButton = createAddButton(exportProfile, projectManager, viewContext);
        fRoot = setUpMainPanel(exportProfile);
    }

    /**
     * @return {@code true} if built-in labels should not be selectable; {@code false} otherwise
     */
    protected abstract boolean hideBuiltInLabels();

    /**
     * Convert a label to an export strategy item for this filter.
     * @param label Label to convert
     * @return Converted item
     */
    protected abstract ExportStrategyItem convert(final Label label);

    /**
     * Convert an export strategy item back into a label-based export item for display in the filter view.
     * @param exportStrategyItem Item to convert
     * @return Converted item
     */
    protected abstract LabelBasedExportItem convert(final ExportStrategyItem exportStrategyItem);

    /**
     * Create the title component for this profile.
     * @param profile Profile to display
     * @return Title component
     */
    protected abstract JComponent createTitle(final ExportProfile profile);

    /**
     * Advice shown in the label selection dialog.
     * @return Advice description
     */
    protected abstract String getAdvice();

    /**
     * The header and list both span the full width. Vertically, the header is fixed at its
     * preferred height and the scroll pane takes the remaining space.
     */
    private JComponent setUpMainPanel(final ExportProfile profile) {
        final JComponent header = createHeaderPanel(profile);

        final JPanel panel = new MJPanel();
        final GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);

        final JScrollPane pane = new MJScrollPane(fLabelFileView.getComponent());
        // White viewport so the area around the list matches the view's white background.
        pane.getViewport().setBackground(Color.WHITE);
        pane.setBorder(BorderFactory.createEmptyBorder());

        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(header)
                .addComponent(pane));

        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(header, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(pane));

        panel.setBorder(BorderFactory.createEmptyBorder());

        return panel;
    }

    /**
     * The title sits on the left after a margin. An unbounded zero-minimum gap pushes the add
     * button to the right edge. Title and button are centred against each other vertically.
     */
    private JComponent createHeaderPanel(final ExportProfile profile) {
        final JComponent title = createTitle(profile);
        final JPanel headerPanel = new MJPanel();
        headerPanel.setBorder(UIConstants.FOOTER_SEPARATOR);

        final GroupLayout headerLayout = new GroupLayout(headerPanel);
        headerPanel.setLayout(headerLayout);

        final int margin = UIConstants.MARGIN;

        headerLayout.setHorizontalGroup(headerLayout.createSequentialGroup()
                .addGap(margin)
                .addComponent(title)
                .addGap(0, 0, Integer.MAX_VALUE)
                .addComponent(fAddButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(margin));

        headerLayout.setVerticalGroup(headerLayout.createSequentialGroup()
                .addGap(margin)
                .addGroup(headerLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(title)
                        .addComponent(fAddButton))
                .addGap(margin));

        headerLayout.setAutoCreateContainerGaps(true);
        return headerPanel;
    }

    /**
     * Squares the button by setting its width to the height it would naturally take with the icon.
     */
    private JComponent createAddButton(final ExportProfile profile, final ProjectManager projectManager, final ViewContext viewContext) {
        final JButton button = new MJButton();

        button.setName(BUTTON_NAME);
        button.setIcon(SlProjectIcons.getIcon("icon.export.profile.add"));

        final int height = button.getPreferredSize().height;
        button.setPreferredSize(new Dimension(height, height));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addLabelFilter(profile, projectManager, viewContext);
            }
        });

        return button;
    }

    /**
     * Must run on the EDT, because it builds and shows the dialog and waits for acquireFromUser to
     * return the chosen labels. The dialog is disposed before any profile work starts. The
     * conversion and profile.add then run on the project executor, and failures are passed to
     * viewContext.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private void addLabelFilter(final ExportProfile profile, final ProjectManager projectManager, final ViewContext viewContext) {
        final LabelCheckboxSelectionDialog dialog = new LabelCheckboxSelectionDialog(projectManager, hideBuiltInLabels(), getAdvice(), viewContext.getComponent());

        final Collection<Label> labels = dialog.acquireFromUser();
        dialog.dispose();

        ProjectExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each label goes through convert(Label) when the task runs on the executor
                    // thread, so the subclass's settings at that moment decide the item type.
                    profile.add(ListTransformer.transform(labels, new SafeTransformer<Label, ExportStrategyItem>() {
                        @Override
                        public ExportStrategyItem transform(final Label label) {
                            return convert(label);
                        }
                    }));
                } catch (ProjectException e) {
                    viewContext.handle(e);
                }
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

    @Override
    public void dispose() {
        // Only the view needs releasing; it unregisters its profile manager listener.
        fLabelFileView.dispose();
    }
}
