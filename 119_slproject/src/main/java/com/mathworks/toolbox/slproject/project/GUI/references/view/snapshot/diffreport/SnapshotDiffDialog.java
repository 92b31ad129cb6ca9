/*
 * Shows a project's comparison against a snapshot in a dialog. The dialog has a wrapped, read-only
 * description that names the snapshot path, the comparison panel below it, and a bar with a close
 * button along the bottom. The constructor first builds the three parts into fields and then lays
 * them out, so layoutDialog must run only after all three are set. The dialog opens at a size
 * scaled for screen resolution and cannot shrink below half of that size.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.ProjectDialog;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewTree;
import com.mathworks.toolbox.slproject.project.GUI.util.UIConstants;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectComparison;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class SnapshotDiffDialog extends ProjectDialog {
    private static final int WIDTH = ResolutionUtils.scaleSize(800);
    private static final int HEIGHT = ResolutionUtils.scaleSize(700);

    public static final String DESCRIPTION_PANEL = "DescriptionPanel";

    private final JComponent fTreePanel;
    private final JComponent fDescriptionPanel;
    private final JComponent fClosePanel;

    public static final String NAME = "SnapshotDiffDialog";

    public SnapshotDiffDialog(ViewContext context, ProjectComparison diff, String snapshotPath) {
        // The dialog's parent is the component of the given view context.
        super(SlProjectResources.getString("view.references.snapshot.report.title"), context.getComponent());
        setName(NAME);

        fDescriptionPanel = createDescriptionPanel(snapshotPath);
        fTreePanel = new ProjectComparisonPanel(diff).getComponent();
        fClosePanel = createClosePanel();

        layoutDialog();
    }

    private JComponent createClosePanel() {
        JButton fCloseButton = new MJButton(SlProjectResources.getString("ui.button.close"));
        // The close button disposes of the dialog rather than hiding it.
        fCloseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                dispose();
            }
        });
        // The button panel is wrapped in a GroupLayout panel with automatic container gaps, which
        // puts a margin on every side of it.
        JPanel p = ButtonLayouts.createPanelForDialogBottom(fCloseButton);

        JPanel fClosePanel = new MJPanel();
        GroupLayout layout = new GroupLayout(fClosePanel);
        fClosePanel.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);

        layout.setHorizontalGroup(layout.createParallelGroup().addComponent(p));
        layout.setVerticalGroup(layout.createParallelGroup().addComponent(p));

        // A gray line across the top divides the button bar from the tree above.
        fClosePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
        return fClosePanel;
    }

    private JComponent createDescriptionPanel(String snapshotPath) {
        // The snapshot path is passed as an argument to the resource string, so the text names the
        // snapshot being compared.
        JTextArea descriptionBox = new MJTextArea(SlProjectResources.getString("view.references.snapshot.compare.diffTree.description", snapshotPath));

        descriptionBox.setName(DESCRIPTION_PANEL);
        // Because it is not opaque, the text area does not paint its own background and the main
        // panel's colour shows through; the background is also set to that same colour.
        descriptionBox.setOpaque(false);
        descriptionBox.setEditable(false);
        descriptionBox.setWrapStyleWord(true);
        descriptionBox.setLineWrap(true);
        descriptionBox.setBackground(ProjectViewTree.BACKGROUND_COLOR);


        return descriptionBox;
    }

    private void layoutDialog() {
        JPanel mainPanel = new MJPanel();
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanel.setBackground(ProjectViewTree.BACKGROUND_COLOR);

        // Horizontally, the description sits between two margins while the tree spans the full
        // width. Both may range from zero to any width, starting from their preferred sizes.
        mainPanelLayout.setHorizontalGroup(mainPanelLayout.createParallelGroup()
                        .addGroup(mainPanelLayout.createSequentialGroup()
                                        .addGap(UIConstants.MARGIN) //to keep the description sufficiently indented
                                        .addComponent(fDescriptionPanel, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                                        .addGap(UIConstants.MARGIN) //to keep the description sufficiently indented
                        )
                        .addComponent(fTreePanel, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
        );

        // Vertically, the description is fixed at its preferred height between two margins, and
        // the tree takes all the remaining height.
        mainPanelLayout.setVerticalGroup(mainPanelLayout.createSequentialGroup()
                        .addGap(UIConstants.MARGIN)
                        .addComponent(fDescriptionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(UIConstants.MARGIN)
                        .addComponent(fTreePanel)
        );


        setSize(new Dimension(WIDTH, HEIGHT));
        setMinimumSize(new Dimension(WIDTH / 2, HEIGHT / 2));


        // The close bar goes in the south region of the dialog's BorderLayout, outside the grouped
        // main panel, so it stays at the bottom whatever size the dialog is.
        add(fClosePanel, BorderLayout.SOUTH);
    }
}
