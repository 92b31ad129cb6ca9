/*
 * Shows the context's files in a Swing list, sorted so that mlx, m, c, h, htm and html files come
 * first, in that order. update rebuilds the list model from the context and restores the previous
 * selection. The list's own selection listener passes each change to fireSelectionEvent. The cell
 * renderer reads the context on every paint, so customizer text and icons and the dirty marker
 * follow the editor's state, and a dirty-state listener repaints the list when that state changes.
 * getComponent hands out the scroll pane, not the inner panel.
 */
package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.api.DirtyStateChangeListener;
import com.mathworks.project.impl.DocumentCellRenderer;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FileSetPanel extends AbstractFileSetView {
    
    /**
     * One comparator serves every instance; SubjectiveFileTypeComparator defines the order.
     */
    private static final Comparator<File> FILE_COMPARATOR = new SubjectiveFileTypeComparator();

    private final FileSetIntegrationContext fContext;
    private final MJList fList;
    private final MJPanel fComponent;
    private final MJScrollPane fScroller;

    public FileSetPanel(final FileSetIntegrationContext context, String name) {
        fContext = context;
        fList = new MJList();
        fList.setName(name);
        fList.setBorder(null);
        // When a customizer is present it replaces each row's text and gives every file the same
        // icon, whatever its type. A file the editor facade reports as dirty gets a trailing
        // asterisk, so "foo.m" shows as "foo.m*".
        fList.setCellRenderer(new DocumentCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

                Component ret = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (context.getFileSetViewCustomizer() != null) {
                    this.setText(context.getFileSetViewCustomizer().getCustomFileDisplay((File)value));
                    this.setIcon(context.getFileSetViewCustomizer().getFileListMFileIcon());
                }
                if (fContext.getEditorFacade().isDirty((File)value)) {
                    setText(getText() + "*");
                }
                return ret;
            }
        });

        fComponent = new MJPanel(new BorderLayout(0, 0));
        fComponent.add(fList);

        fScroller = MultiViewUtils.createBorderedScrollPane(fList);

        // Fires on every selection change, including a cleared selection, in which case the file
        // passed on is null.
        fList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
                fireSelectionEvent(getSelectedFile());
			}
		});

        // Revalidates as well as repaints, because adding or dropping the asterisk changes the
        // width of a cell's text.
        context.getEditorFacade().addDirtyStateChangeListener(new DirtyStateChangeListener() {
            @Override
            public void dirtyStateChanged(boolean isDirty) {
                fList.revalidate();
                fList.repaint();
            }
        });

        fComponent.putClientProperty("mwjavaguitest.instance", this);
    }

    public void update() {
        final DefaultListModel model = new DefaultListModel();
        // Copies the context's files so that sorting never reorders the context's own collection.
        final List<File> files = new ArrayList<File>(fContext.getFiles());
        Collections.sort(files, FILE_COMPARATOR);
        for (File file : files) {
            model.addElement(file);
        }

        // The model is built outside the runnable; only the model swap and the reselection run
        // through runSilently.
        runSilently(new Runnable() {
            public void run() {
                File previousSelection;
                if (fList.getSelectedValue() != null) {
                    previousSelection = (File)fList.getSelectedValue();
                } else {
                    previousSelection = null;
                }
                // setModel drops the old selection, so the previous file is read first. If that
                // file is null or absent from the new model, setSelectedValue leaves nothing
                // selected.
                fList.setModel(model);
                // Sizes the preferred height to show every row, so 5 files give 5 visible rows and
                // an empty set gives 0.
                fList.setVisibleRowCount(fList.getModel().getSize());
                fList.setSelectedValue(previousSelection, true);

            }
        });
    }

    /**
     * Linear search by equals: the first matching row is selected and true is returned. A null or
     * absent file clears the selection and returns false.
     */
    public boolean select(File file) {
        for (int i = 0; i < fList.getModel().getSize(); ++i) {
            if (fList.getModel().getElementAt(i).equals(file)) {
                fList.setSelectedIndex(i);
                return true;
            }
        }

        fList.clearSelection();
        return false;
    }

    /**
     * Only an entry-point function counts as a match. Any other function still selects its file if
     * the list holds it, but returns false; a null function clears the selection.
     */
    public boolean select(Function function) {
        if (function != null && function.isEntryPointFunction()) {
            return select(function.getFile());    
        } else {
            select(function != null ? function.getFile() : null);
            return false;
        }
    }

    public JComponent getComponent() {
        return fScroller;
    }

    public File getSelectedFile() {
        return  (File)fList.getSelectedValue();
    }

    @Override
    public void clearSelection() {
        runSilently(new Runnable() {
            public void run() {
                fList.clearSelection();
            }
        });
    }

    @Override
    public String getViewName() {
        return CoderResources.getString("wfa.sidebar.outputDefaultView");
    }

    @Override
    public boolean isEnabled() {
        // Enabled state is read from the inner panel; setEnabled keeps the panel and the list in
        // step.
        return fComponent.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Swing does not pass the enabled state on to child components, so the list is set
        // separately.
        fComponent.setEnabled(enabled);
        fList.setEnabled(enabled);
    }

    /**
     * Orders by extension. Equal extensions sort by name. Otherwise the first listed type that
     * exactly one of the two files has decides. Failing that, files with an extension come before
     * files without one, and two unlisted extensions compare as plain strings.
     */
    private static class SubjectiveFileTypeComparator implements Comparator<File> {

        /**
         * Collator for the default locale, used only to order names that share an extension.
         */
        private static final Collator SORTER = Collator.getInstance();
        private static final String[] EXPLICIT_PRIORITIZED_TYPES = { "mlx", "m", "c", "h", "htm", "html" }; //NON-NLS

        @Override
        public int compare(File o1, File o2) {
            String ext1 = new FileLocation(o1).getExtension();
            String ext2 = new FileLocation(o2).getExtension();
            // The equality test here is case-sensitive, but matchExtension ignores case. So "M"
            // and "m" pass through the priority list with no winner and are ordered by
            // String.compareTo, which puts "M" first.
            if ( (ext1 == null && ext2 == null) || (ext1 != null && ext2 != null && ext1.equals(ext2)) ) {
                return SORTER.compare(o1.getName(), o2.getName());
            } else {
                // Example: for a.c against b.m, neither file matches "mlx"; then only b.m matches
                // "m", so 1 is returned and b.m sorts first.
                for (String type : EXPLICIT_PRIORITIZED_TYPES) {
                    int match = matchExtension(ext1, ext2, type);
                    if (match != 0) {
                        return match;
                    }
                }
                // Unless the priority list decides, a file without an extension sorts after a
                // file with one.
                if (ext1 == null) {
                    return 1;
                }
                if (ext2 == null) {
                    return -1;
                }
                if (ext1 != null && ext2 != null) {
                    // Both extensions are unlisted here; for "txt" against "java", compareTo puts
                    // "java" first.
                    int cmp = ext1.compareTo(ext2);
                    return (cmp != 0) ? cmp : o1.getName().compareTo(o2.getName());
                }
            }
            return 0;
        }

        /**
         * Returns -1 when only the first extension equals target ignoring case, 1 when only the
         * second does, and 0 when both or neither do; a null extension never matches.
         */
        private static int matchExtension(String ext1, String ext2, String target) {
            boolean matches1 = false;
            boolean matches2 = false;
            if (ext1 != null && ext1.equalsIgnoreCase(target)) {
                matches1 = true;
            }
            if (ext2 != null && ext2.equalsIgnoreCase(target)) {
                matches2 = true;
            }
            if (matches1 == matches2) {
                return 0;
            } else if (matches1 && !matches2) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
