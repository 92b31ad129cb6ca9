/*
 * Asks the user whether to act on a set of files, and returns the answer as a boolean. The dialog
 * lists two groups: files the action can handle and files it cannot. Callers fill it through
 * setFixableFiles, setUnfixableFiles, setQuery and optionally setInfo, and then call
 * askUserForPermissionToActOnFiles. That method shows the dialog and reads fCanAct once setVisible
 * returns. The Yes and No listeners set fCanAct and hide the dialog. Each group is a nested
 * FileListWidget whose panel stays hidden until it gets a non-empty collection, so an empty group
 * takes up no space.
 */
package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.slproject.project.util.file.PathUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.text.JTextComponent;

import static javax.swing.GroupLayout.DEFAULT_SIZE;
import static javax.swing.GroupLayout.PREFERRED_SIZE;

public class PerformActionOnFilesRequestDialog extends ProjectDialog {
    /**
     * Both sizes go through ResolutionUtils.scaleSize, so on high-DPI screens the 300x200 minimum
     * and the 600x300 starting size grow to match.
     */
    private static final Dimension MIN_SIZE  = new Dimension(ResolutionUtils.scaleSize(300), ResolutionUtils.scaleSize(200));
    private static final Dimension INIT_SIZE = new Dimension(ResolutionUtils.scaleSize(600), ResolutionUtils.scaleSize(300));

    /**
     * The icon tells the two lists apart: an info icon for files that will be acted on and a
     * cancel icon for files that will not.
     */
    private final FileListWidget fFixableFiles   = new FileListWidget(SlProjectIcons.getIcon("icon.tree.node.info"));
    private final FileListWidget fUnfixableFiles = new FileListWidget(SlProjectIcons.getIcon("icon.cancel"));
    private final JTextComponent fQueryLabel;
    private final JTextComponent fInfoLabel;
    private final JButton        fYesButton;
    private final JButton        fNoButton;

    
    /**
     * Only the Yes listener sets this to true. askUserForPermissionToActOnFiles clears it before
     * each showing, so a stale true never carries over.
     */
    private boolean fCanAct = false;

    
    public PerformActionOnFilesRequestDialog(String title, Component parent) {
        super(title, parent);
        fQueryLabel   = createLabel();
        fInfoLabel    = createLabel();
        fYesButton    = createYesButton();
        fNoButton     = createNoButton();
        
        // buildGUI must run after the four components are created, because the layout groups refer
        // to each of them.
        buildGUI();

        setMinimumSize(MIN_SIZE);
        setSize(INIT_SIZE);
        setName("integrity.performActionOnFilesRequest");
        
        // The info line starts hidden, and only setInfo makes it visible. Until then GroupLayout
        // leaves no space for it.
        fInfoLabel.setVisible(false);
    }

    
    private void buildGUI() {
        Container contentPane = getContentPane();
        GroupLayout layout = new GroupLayout(contentPane);
        contentPane.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        // The query label can shrink to zero or stretch. The UNRELATED gap has an unbounded
        // maximum, which pushes Yes and No to the right edge of the bottom row.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(fInfoLabel,                0,                PREFERRED_SIZE, Short.MAX_VALUE)
                .addComponent(fFixableFiles.getComponent())
                .addComponent(fUnfixableFiles.getComponent())
                .addGroup(layout.createSequentialGroup()
                        .addComponent(fQueryLabel,       0,                PREFERRED_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(fYesButton)
                        .addComponent(fNoButton)));

        // The labels are fixed at their preferred height. The file list panels use their own
        // default sizes and take up the remaining height.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(fInfoLabel,                PREFERRED_SIZE,   PREFERRED_SIZE, PREFERRED_SIZE)
                .addComponent(fFixableFiles.getComponent())
                .addComponent(fUnfixableFiles.getComponent())
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(fQueryLabel,       PREFERRED_SIZE,   PREFERRED_SIZE, PREFERRED_SIZE)
                        .addComponent(fYesButton)
                        .addComponent(fNoButton)));
    }


    private static JTextComponent createLabel() {
        return new MJMultilineLabel(true);
    }


    /**
     * The Yes button has no component name, unlike No, so it cannot be looked up by name.
     */
    private JButton createYesButton() {
        JButton button = new MJButton(SlProjectResources.getString("ui.button.yes"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fCanAct = true;
                setVisible(false);
            }
        });
        return button;
    }


    private JButton createNoButton() {
        JButton button = new MJButton(SlProjectResources.getString("ui.button.no"));
        button.setName("integrity.performActionOnFilesRequest.no");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fCanAct = false;
                setVisible(false);
            }
        });
        return button;
    }


    /**
     * Fills the upper list and also changes the buttons. With an empty collection, Yes is hidden
     * and No is relabeled OK, so the dialog becomes a notice and askUserForPermissionToActOnFiles
     * returns false.
     */
    public void setFixableFiles(String title, Collection<File> files, File projectRoot) {
        fFixableFiles.setMessage(title);
        fFixableFiles.setFileList(files, projectRoot);
        fFixableFiles.getComponent().setName("integrity.performActionOnFilesRequest.fixableFiles");

        // Yes only appears when there is something to act on. If this method is never called, Yes
        // stays visible and No keeps its original label.
        boolean hasYesNoChoice = !files.isEmpty();
        fYesButton.setVisible(hasYesNoChoice);
        String buttonString = hasYesNoChoice ? "ui.button.no" : "ui.button.ok";
        fNoButton.setText(SlProjectResources.getString(buttonString));
    }


    public void setUnfixableFiles(String title, Collection<File> files, File projectRoot) {
        fUnfixableFiles.setMessage(title);
        fUnfixableFiles.setFileList(files, projectRoot);
    }


    public void setQuery(String message) {
        fQueryLabel.setText(message);
    }


    /**
     * Besides setting the text, this makes the info line visible. Once shown, it stays visible for
     * the life of the dialog.
     */
    public void setInfo(String info) {
        fInfoLabel.setText(info);
        fInfoLabel.setVisible(true);
    }


    /**
     * The result is read right after setVisible(true) returns. Closing the window without pressing
     * Yes leaves fCanAct at false, which counts as a refusal.
     */
    public boolean askUserForPermissionToActOnFiles() {
        fCanAct = false;
        setVisible(true);
        return fCanAct;
    }



    /**
     * A labeled, icon-topped, read-only, scrollable list of paths. Its panel is hidden until
     * setFileList receives a non-empty collection.
     */
    private static class FileListWidget implements ComponentBuilder {
        private final JComponent fPanel       = new MJPanel();
        private final JTextComponent fMessage = new MJMultilineLabel(true);
        private final JTextArea fFileList     = new MJTextArea();

        FileListWidget(Icon icon) {
            fFileList.setEditable(false);
            fFileList.setName("integrity.performActionOnFilesRequest.textArea");

            JLabel iconLabel     = new MJLabel(icon);
            JComponent scrollPane = new MJScrollPane(fFileList);
            
            GroupLayout layout = new GroupLayout(fPanel);
            fPanel.setLayout(layout);
            layout.setAutoCreateGaps(true);
            
            layout.setHorizontalGroup(layout.createParallelGroup()
                    .addGroup(layout.createSequentialGroup()
                            .addComponent(iconLabel)
                            .addComponent(fMessage,  0, PREFERRED_SIZE, Short.MAX_VALUE))
                    .addComponent(scrollPane, 0, PREFERRED_SIZE, Short.MAX_VALUE));
            
            // The scroll pane has a minimum and preferred height of 0 and an unbounded maximum, so
            // it takes whatever vertical space is left.
            layout.setVerticalGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup()
                            .addComponent(iconLabel)
                            .addComponent(fMessage,  PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE))
                    .addComponent(scrollPane, 0, 0,                  Short.MAX_VALUE));
            // The panel starts hidden, so a list that is never filled, or filled with an empty
            // collection, takes up no space in the dialog.
            fPanel.setVisible(false);
        }

        public void setMessage(String message) {
            fMessage.setText(message);
        }


        /**
         * Joins the paths with newlines and no trailing one. Two files give "first\nsecond", and
         * an empty collection gives an empty string and hides the panel.
         */
        public void setFileList(Collection<File> files, File projectRoot) {
            StringBuilder list = new StringBuilder();
            for (Iterator<File> fileItor = files.iterator(); fileItor.hasNext(); ) {
                File file = fileItor.next();
                list.append(safeRemoveProjectRoot(projectRoot, file));
                if (fileItor.hasNext()) {
                    list.append("\n");
                }
            }
            fFileList.setText(list.toString());
            // Putting the caret back at the start scrolls the text area to the first path after a
            // refill.
            fFileList.setCaretPosition(0);
            fPanel.setVisible(!files.isEmpty());
        }


        @Override
        public JComponent getComponent() {
            return fPanel;
        }
    }



    /**
     * Uses the path relative to the project root when PathUtils.removeProjectRoot succeeds. If it
     * throws IOException, the file's full getPath() is shown instead, so one bad path does not
     * stop the list from being built.
     */
    private static String safeRemoveProjectRoot(File projectRoot, File file) {
        try {
            return PathUtils.removeProjectRoot(projectRoot, file);
        }
        catch (IOException e) {
            return file.getPath();
        }
    }
}
