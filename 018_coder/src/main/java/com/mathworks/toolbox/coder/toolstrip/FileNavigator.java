/*
 * Builds a vertical stack of file-set editors, each under its bold name. It turns tree selection
 * changes from any of them into one ChangeEvent stream sourced from the navigator. setup tears
 * down and rebuilds everything, so editors, listeners and getFileSetEditor results exist only
 * after it has run. getSelectedFile resolves the selection by checking the editors in the order
 * the file sets were given.
 */
package com.mathworks.toolbox.coder.toolstrip;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.filesetui.FileSetEditor;
import com.mathworks.project.impl.filesetui.FileSetEditorGroup;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.model.Project;
import com.mathworks.util.MulticastChangeListener;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public final class FileNavigator
{
    private final MJPanel fComponent;
    private final MulticastChangeListener fSelectionChangeListeners;
    /**
     * Keyed by file-set definition key. Insertion order follows the list given to setup, which is
     * the order getSelectedFile checks.
     */
    private final Map<String, FileSetEditor> fEditors;
    private final TreeSelectionListener fTreeSelectionListener;

    public FileNavigator()
    {
        fComponent = new MJPanel();
        fSelectionChangeListeners = new MulticastChangeListener();
        fEditors = new LinkedHashMap<String, FileSetEditor>();
        // A single shared listener instance, so setup can detach it from old editors by identity.
        fTreeSelectionListener = new TreeSelectionListener() {
            @Override public void valueChanged(TreeSelectionEvent ignored)
            {
                fSelectionChangeListeners.stateChanged(new ChangeEvent(FileNavigator.this));
            }
        };
    }

    public JComponent getComponent()
    {
        return fComponent;
    }

    public void setup(final Project project, List<FileSetInstance> fileSets)
    {
        // Old editors are detached before the map is cleared, so discarded editors can no longer
        // fire selection events.
        for (final FileSetEditor editor : fEditors.values()) {
            editor.getSelectionModel().removeTreeSelectionListener(fTreeSelectionListener);
        }
        fEditors.clear();
        fComponent.removeAll();
        fComponent.setLayout(new GridBagLayout());

        final GridBagConstraints gridBagCons = new GridBagConstraints();
        // One group is shared by every editor created in this call.
        final FileSetEditorGroup group = new FileSetEditorGroup();

        gridBagCons.gridx = 0;
        gridBagCons.gridy = 0;
        gridBagCons.insets = new Insets(0, 0, 10, 0);
        gridBagCons.fill = GridBagConstraints.HORIZONTAL;
        gridBagCons.weightx = 1;

        // Each file set takes two rows: the label with no indent and a 3 pixel gap, then its
        // editor indented 12 pixels with a 16 pixel gap. With two file sets, rows 0 to 3 are used
        // and the filler lands in row 4.
        for (final FileSetInstance fileSet : fileSets) {
            gridBagCons.insets.left = 0;
            MJLabel label = new MJLabel(fileSet.getDefinition().getName());
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            gridBagCons.insets.bottom = 3;
            fComponent.add(label, gridBagCons);

            gridBagCons.insets.left = 12;
            gridBagCons.insets.bottom = 16;
            gridBagCons.gridy++;
            final FileSetEditor editor = new FileSetEditor(project, fileSet, group, false);
            editor.getSelectionModel().addTreeSelectionListener(fTreeSelectionListener);
            fEditors.put(fileSet.getDefinition().getKey(), editor);
            fComponent.add(editor.getComponent(), gridBagCons);
            gridBagCons.gridy++;
        }

        // The filler's weighty of 1 absorbs leftover height, keeping the sections packed at the
        // top.
        final MJPanel fill = new MJPanel();
        gridBagCons.weighty = 1;
        gridBagCons.fill = GridBagConstraints.BOTH;
        fComponent.add(fill, gridBagCons);

        fComponent.revalidate();
        fComponent.repaint();
    }

    public void addSelectionChangeListener(final ChangeListener listener)
    {
        fSelectionChangeListeners.addChangeListener(listener);
    }

    public void removeSelectionChangeListener(final ChangeListener listener)
    {
        fSelectionChangeListeners.removeChangeListener(listener);
    }

    /**
     * The first editor with any selection decides the result. If set A has nothing and set B has
     * only x.m, x.m is returned. If A has two files, null is returned without looking at B.
     */
    public File getSelectedFile()
    {
        for (final FileSetEditor editor : fEditors.values()) {
            final List<File> selectedFiles = editor.getSelectedFiles();
            if (selectedFiles.size() == 1) {
                return selectedFiles.get(0);
            } else if (!selectedFiles.isEmpty()) {
                // Multiple files in the same file set
                return null;
            }
        }
        // None selected
        return null;
    }

    public FileSetEditor getFileSetEditor(final String key)
    {
        return fEditors.get(key);
    }

}
