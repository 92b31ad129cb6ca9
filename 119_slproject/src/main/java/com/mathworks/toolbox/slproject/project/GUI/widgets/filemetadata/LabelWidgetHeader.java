/*
 * Builds the header row shown above one file label: the label's name, an optional dropdown for
 * picking another label of the same category, and a close button. The constructor sizes every
 * control from the title's preferred height so the row stays one line tall. Picking a label from
 * the dropdown adds it to the file through the project manager, and the close button removes this
 * header's label from the file; both report a ProjectException through the exception handler.
 * Label lookups and additions run on the project executor, while the popup menu is built back on
 * the Swing event thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectUnshadedPanel;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewTree;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.CloseButton;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.DropdownButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * A heading for each label widget in the FilesLabelsWidget
 */

public class LabelWidgetHeader extends ProjectUnshadedPanel {
    /**
     * Shares the project view tree's background colour; createTitle applies it to the whole header
     * panel.
     */
    private static final Color BACKGROUND = ProjectViewTree.BACKGROUND_COLOR;
    private static final Color FOREGROUND = Color.BLACK;
    /**
     * One icon object shared by every menu item the dropdown creates.
     */
    private static final Icon ICON = SlProjectIcons.getIcon("icon.fileMetadataLabel");

    private final ProjectManager fProjectManager;
    /**
     * Its name becomes the title, its category decides whether a dropdown appears, and its file is
     * the target of the add and remove calls.
     */
    private final FileLabel fFileLabel;

    @ThreadCheck(access = OnlyEDT.class)
    public LabelWidgetHeader(final FileLabel label, final ProjectManager projectManager) {
        super();

        fProjectManager = projectManager;
        fFileLabel = label;

        final JPanel leftPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        leftPanel.setOpaque(false);

        // The title is made first because its preferred height drives the row and both buttons;
        // e.g. a 16-pixel title gives a 20-pixel row and an 18-pixel close button.
        final JComponent titleComponent = createTitle();
        final int buttonSize = titleComponent.getPreferredSize().height;

        leftPanel.add(titleComponent);

        // Only single-valued categories get the dropdown; other categories show just the title and
        // close button.
        if (label.getCategory().isSingleValued()) {
            leftPanel.add(new LabelSelector().getComponent());
        }
        setLayout(new BorderLayout());
        // Keeps the left panel's natural width but forces its height to the title height plus 4,
        // which covers the FlowLayout's 2-pixel gaps above and below.
        leftPanel.setPreferredSize(new Dimension(leftPanel.getPreferredSize().width, buttonSize + 4));
        add(leftPanel, BorderLayout.WEST);
        add(createCloseControl(buttonSize + 2), BorderLayout.EAST);
    }

    /**
     * Dropdown button that, when pressed, loads the labels of this label's category and shows them
     * as a menu.
     */
    private class LabelSelector implements ComponentBuilder {

        private final DropdownButton iDropdownButton;

        private LabelSelector() {
            iDropdownButton = new DropdownButton();
            // On Mac platforms the margins are tightened to 1 and 2 pixels before the button is
            // measured, so the square computed below is smaller.
            if (PlatformInfo.isMacintosh()) {
                iDropdownButton.setMargin(new Insets(1, 2, 1, 2));
            }
            final int size = iDropdownButton.getPreferredSize().width;
            iDropdownButton.setPreferredSize(new Dimension(size, size));
            // Drops every listener the button already carries, so a press triggers only the
            // handler added below.
            for (final ActionListener listener : iDropdownButton.getActionListeners()) {
                iDropdownButton.removeActionListener(listener);
            }
            iDropdownButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent all) {
                    // The label list is fetched on the project executor; if the lookup throws, the
                    // error is shown against the dropdown button and no menu appears.
                    ProjectExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final Collection<Label> labels = listLabels();

                                // Swing components are built on the event thread, so the menu is
                                // created there from the labels already fetched.
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        final JPopupMenu menu = new JPopupMenu();
                                        for (final Label label : labels) {
                                            menu.add(asMenu(label));
                                        }
                                        // x is the button width minus the menu width, which lines
                                        // up the right edges; e.g. a 120-pixel menu on a 20-pixel
                                        // button opens at x = -100, and y equal to the button
                                        // height puts it just below.
                                        menu.show(iDropdownButton,
                                            -menu.getPreferredSize().width + iDropdownButton.getWidth(),
                                            iDropdownButton.getHeight());
                                    }
                                });
                            } catch (final ProjectException e) {
                                ProjectExceptionHandler.handle(e, getComponent());
                            }
                        }
                    });
                }
            });
            MJToolBar.configureButton(iDropdownButton);
            iDropdownButton.setBorder(new EtchedBorder());
            iDropdownButton.setOpaque(false);
        }

        @Override
        public JComponent getComponent() {
            return iDropdownButton;
        }

        /**
         * Re-reads the category from the category manager by its UUID, so the list comes from the
         * manager's copy of the category.
         */
        private Collection<Label> listLabels() throws ProjectException {
            return fProjectManager.getCategoryManager().getCategoryByUUID(fFileLabel.getCategory().getUUID()).getLabels();
        }

        /**
         * Selecting the item adds that single label to this header's file on the project executor,
         * reporting a failure against the dropdown button.
         */
        private JMenuItem asMenu(final Label label) {
            final JMenuItem item = new MJMenuItem();
            item.setText(label.getName());
            item.setIcon(ICON);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent ae) {
                    ProjectExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                fProjectManager.addLabels(Collections.singleton(fFileLabel.getFile()), Collections.singleton(label));
                            } catch (ProjectException e) {
                                ProjectExceptionHandler.handle(e, getComponent());
                            }
                        }
                    });
                }
            });
            return item;
        }
    }

    /*
     * Create the main title component.
     */

    private JComponent createTitle() {
        final JLabel title = new MJLabel();
        // The trailing space separates the name from the dropdown that follows it.
        title.setText(fFileLabel.getName() + " ");
        // Background and opacity are set on the header panel itself; the title label is left as
        // created.
        setBackground(BACKGROUND);
        title.setForeground(FOREGROUND);
        setOpaque(true);
        return title;
    }

    /**
     * The close button removes only this header's label from its file; a ProjectException is
     * reported against the button's own component.
     */
    private JComponent createCloseControl(final int buttonSize) {
        return (new CloseButton(buttonSize) {
            @Override
            protected void clickAction() {
                try {
                    fProjectManager.removeLabels(Collections.singleton(fFileLabel.getFile()), Collections.singleton(fFileLabel));
                } catch (ProjectException e) {
                    ProjectExceptionHandler.handle(e, getComponent());
                }
            }
        }).getComponent();
    }
}
