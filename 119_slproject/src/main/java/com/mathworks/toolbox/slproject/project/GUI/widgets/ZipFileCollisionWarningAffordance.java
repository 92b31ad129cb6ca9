/*
 * Warns when extracting a zip file would overwrite existing files in a destination folder. Each
 * setter starts a background scan on the project executor. The scan first switches the panel to a
 * busy indicator on the Swing thread and waits for that to happen. It then checks every zip path
 * against the destination, and afterwards posts the final warning text and card. The collision
 * list is shared state: the worker thread writes it and the details button reads it to fill a
 * dialog listing the colliding files.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.shared.computils.dialogs.DialogUtils;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.ProjectDialog;
import com.mathworks.toolbox.slproject.project.util.file.ZipReader;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.LightButton;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * Displays a warning if a zip file contains files that will collide with files
 * in a destination folder.
 */
public class ZipFileCollisionWarningAffordance implements ComponentBuilder, Disposable {

    /**
     * Card showing the busy indicator; it stays shown, with the indicator stopped, when there are
     * no collisions.
     */
    private static final String AFFORDANCE_CARD = "affordance";

    /**
     * Card showing the details button; it is shown only when at least one collision was found.
     */
    private static final String BUTTON_CARD = "button";

    /**
     * Resource key for the warning text, formatted with the collision count as a string.
     */
    private final String fWarningKey;
    private File fZipFile;
    private File fDestination;

    /**
     * Null until a scan completes, and reset to null if the inputs are missing or reading the zip
     * fails; otherwise a sorted list of existing files.
     */
    private List<File> fCollisions;

    private JPanel fPanel;
    private JPanel fDetailsPanel;
    private CardLayout fDetailsCards;
    private JLabel fWarning;
    private DisposableBusyAffordance fBusyAffordance;

    public ZipFileCollisionWarningAffordance(String warningKey) {
        fWarningKey = warningKey;
        // Widgets must exist before either setter runs, since the scan updates them.
        createGUI();
    }

    @Override
    public void dispose() {
        fBusyAffordance.dispose();
    }

    /**
     * @return A panel containing a warning that can be turned on and off.
     */
    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    /**
     * Sets the zip file that will be tested for collisions.
     *
     * @param zipFile
     *            Zip file to check
     */
    public void setZipFile(File zipFile) {
        // Every call starts a new scan, so setting both the zip file and the destination runs two
        // scans.
        fZipFile = zipFile;
        validateTemplate();
    }

    /**
     * Sets the destination folder that will be tested for collisions.
     *
     * @param destinationFolder
     *            Folder the zip file would be extracted into
     */
    public void setDestination(File destinationFolder) {
        fDestination = destinationFolder;
        validateTemplate();
    }

    /**
     * Instantiates the panel, creates its internal widgets and arranges them.
     */
    private void createGUI() {
        fWarning = new MJLabel();
        fBusyAffordance = new DisposableBusyAffordance();

        fPanel = new MJPanel();
        fPanel.setName("fileCollisionAffordance");
        fPanel.setOpaque(false);

        LightButton button = new LightButton(SlProjectResources.getString("ui.zipReaderWarning.details"));
        button.setName("fileCollisionAffordance.openButton");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog copies whatever list is current when clicked; a null list gives an
                // empty dialog.
                FileListDialog dialog = new FileListDialog(fCollisions, fPanel);
                dialog.setVisible(true);
            }
        });

        fDetailsCards = new CardLayout();
        fDetailsPanel = new MJPanel(fDetailsCards);
        fDetailsPanel.setOpaque(false);
        // CardLayout initially shows the first card added, so the busy card is visible until the
        // first update.
        fDetailsPanel.add(fBusyAffordance.getComponent(), AFFORDANCE_CARD);
        fDetailsPanel.add(button, BUTTON_CARD);

        GroupLayout layout = new GroupLayout(fPanel);
        fPanel.setLayout(layout);
        // The details panel is held at its preferred size so the warning label takes any extra
        // width.
        layout.setHorizontalGroup(layout.createSequentialGroup().addComponent(fWarning).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addComponent(fDetailsPanel, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(layout.createParallelGroup().addComponent(fWarning).addComponent(fDetailsPanel));
        // Posts the initial "no collisions" state: warning hidden, indicator stopped.
        setWarningMessage(0);
    }

    /**
     * Runs the check in a separate thread and updates the warning appropriately.
     */
    private void validateTemplate() {
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Clearing first means a skipped or failed scan reports zero collisions instead of
                // an earlier result.
                fCollisions = null;

                if (fZipFile != null && fZipFile.exists() && fDestination != null && fDestination.exists()) {
                    // Blocks until the busy state is shown, so it is always drawn before the final
                    // update queued at the end of this run.
                    setDetectingCollisions();

                    try (ZipReader reader = new ZipReader(fZipFile)) {
                        List<File> collisions = new LinkedList<>();
                        for (String path : reader.getAllPaths()) {
                            // Each zip path is resolved under the destination; for example
                            // "docs/a.txt" under "/out" gives "/out/docs/a.txt", counted only if
                            // it exists as a regular file, so directory entries never count.
                            File candidate = new File(fDestination, path);
                            if (candidate.exists() && candidate.isFile()) {
                                collisions.add(candidate);
                            }
                        }
                        // Sorting uses File's natural path order, which is the order the dialog
                        // lists them.
                        Collections.sort(collisions);
                        // The field is assigned only once the list is complete, so the button
                        // never sees a partly filled list.
                        fCollisions = collisions;
                    } catch (IOException e) {
                        /* Collisions stay unknown, so no warning is shown */
                    }
                }

                // For example, three collisions give the warning text with "3" and show the
                // details button.
                setWarningMessage(fCollisions == null ? 0 : fCollisions.size());
            }
        });
    }

    private void setDetectingCollisions() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    fWarning.setForeground(Color.BLACK);
                    fWarning.setText(SlProjectResources.getString("ui.zipReaderWarning.detecting"));
                    fWarning.setVisible(true);
                    fBusyAffordance.start();
                    fDetailsCards.show(fDetailsPanel, AFFORDANCE_CARD);
                }
            });
        } catch (Exception e) {
            // A failure to show the busy state is reported against the panel, and the scan still
            // continues.
            ProjectExceptionHandler.handle(e, getComponent());
        }
    }

    private void setWarningMessage(final int collisions) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Zero collisions hide the label and leave the stopped busy card showing, so
                // nothing is visible.
                final boolean warningIfZipFileContainsCollisions = collisions > 0;
                // Red is restored here because the busy state sets the label to black.
                fWarning.setForeground(Color.RED);
                fWarning.setText(SlProjectResources.getString(fWarningKey, String.valueOf(collisions)));
                fWarning.setVisible(warningIfZipFileContainsCollisions);
                fBusyAffordance.stop();
                fDetailsCards.show(fDetailsPanel,
                        warningIfZipFileContainsCollisions ? BUTTON_CARD : AFFORDANCE_CARD);
            }
        });
    }

    private static class FileListDialog extends ProjectDialog {

        /**
         * A 200 by 200 minimum, scaled for the screen resolution.
         */
        private final Dimension fMinimumSize = new Dimension(ResolutionUtils.scaleSize(200), ResolutionUtils
                .scaleSize(200));

        FileListDialog(Collection<File> collisions, Component parent) {
            super(SlProjectResources.getString("ui.zipReaderWarning.dialog.title"), parent);
            setName("fileCollisionDialog");

            StringBuilder listBuilder = new StringBuilder();

            // A null collection leaves the text area empty.
            if (collisions != null) {
                Iterator<File> i = collisions.iterator();
                while (i.hasNext()) {
                    File file = i.next();
                    listBuilder.append(file.getAbsolutePath());
                    // Newlines go only between entries, so no blank line follows the last path.
                    if (i.hasNext()) {
                        listBuilder.append("\n");
                    }
                }
            }

            JTextArea fileList = new MJTextArea();
            fileList.setName("fileCollisionDialog.fileList");
            fileList.setEditable(false);
            fileList.setBackground(Color.WHITE);
            fileList.setText(listBuilder.toString());
            MJScrollPane scrollPane = new MJScrollPane(fileList);

            JButton close = new MJButton(SlProjectResources.getString("ui.zipReaderWarning.dialog.close"));
            close.setName("fileCollisionDialog.closeButton");
            close.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Hides the dialog rather than disposing it.
                    FileListDialog.this.setVisible(false);
                }
            });

            JPanel buttonContainer = new MJPanel(new BorderLayout());
            buttonContainer.add(close, BorderLayout.EAST);

            setLayout(new BorderLayout());
            add(scrollPane, BorderLayout.CENTER);
            add(buttonContainer, BorderLayout.SOUTH);

            setMinimumSize(fMinimumSize);

            pack();
        }

        @Override
        public void setVisible(boolean visible) {
            // Re-packs and resizes on every call so the dialog fits its list, including calls that
            // hide it.
            pack();

            setSize(DialogUtils.calculatePreferredSize(this));
            super.setVisible(visible);
        }
    }

}
