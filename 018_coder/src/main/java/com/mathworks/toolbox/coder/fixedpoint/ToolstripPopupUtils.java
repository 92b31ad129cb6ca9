/*
 * Builds and maintains the test-file section of a toolstrip popup list: a header row, one checkbox
 * row per test file, and an add row that opens a file browser. Rows live in a DefaultListModel,
 * and each row's behavior is a Runnable placed in the caller's actions map, keyed by its ListItem.
 * Checking a row toggles the file in a TestFileSubset. A context menu or the Delete key removes
 * the file from both the model and the data adapter. After rows are added or removed, the popup is
 * repacked through its overlay manager.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.coder.model.TestFileSubset;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.TestFileSelectorPanel;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.util.ParameterRunnable;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

public final class ToolstripPopupUtils {
    private ToolstripPopupUtils() { }

    /**
     * Lays out the model in an order the other helpers depend on: the header at position 0, then
     * test files at positions 1 to n in the iteration order of data.getTestFiles(), then the add
     * row. The file at model position i is test file i-1, so the listeners below accept only
     * indices 1 through the current test-file count. This keeps the header and the add row from
     * being removed.
     */
    public static void addMultiSelectTestFileList(final PopupList list,
                                                  final Window parent,
                                                  final DefaultListModel model,
                                                  final FixedPointDataAdapter data,
                                                  final TestFileSubset subset,
                                                  final Map<ListItem, Runnable> actions) {
        final List<File> testFiles = new ArrayList<File>(data.getTestFiles());

        final ListItem header = new ListItem("FILES");
        header.setAttribute(ListItem.TITLE, CoderResources.getString("f2f.verify.files"));
        header.setAttribute(ListItem.HEADER, true);
        model.addElement(header);

        // Add list items for existing inputs
        int index = 1;
        // The excluded set is read once here and only sets each row's initial check state; later
        // changes go through subset.toggleIncluded.
        final Set<File> excludedFiles = subset.getExcludedFiles();
        for (final File file : testFiles) {
            // index starts at 1 to skip the header, so three files land at positions 1, 2 and 3.
            addItem(list, model, file, subset, excludedFiles, actions, index++);
        }

        // Add action item for choosing a new input file
        final ListItem chooseFile = new ListItem("add");
        chooseFile.setAttribute(ListItem.ICON, CoderResources.getIcon("open_ts_16.png"));
        chooseFile.setAttribute(ListItem.TITLE, CoderResources.getString("f2f.verify.add"));
        model.addElement(chooseFile);
        actions.put(chooseFile, new Runnable() {
            @Override
            public void run() {
                chooseAndAddFile(parent, list, model, data, subset, actions);
            }
        });

        // A non-left click on a file row opens a menu with one remove entry; the row index is
        // captured when the menu is built.
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                final int index = list.locationToIndex(e.getPoint());
                if (!SwingUtilities.isLeftMouseButton(e) && index > 0 && index <= data.getTestFiles().size()) {
                    final MJPopupMenu menu = new MJPopupMenu();
                    menu.setName("f2f.testfile.popup");

                    final MJMenuItem delete = new MJMenuItem(CoderResources.getString("f2f.testFile.remove"));
                    delete.setName("f2f.testfile.remove");
                    delete.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(final ActionEvent event) {
                            remove(list, model, data, index);
                        }
                    });
                    menu.add(delete);
                    menu.show(list, e.getX(), e.getY());
                }
            }
        });

        list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    // getSelectedIndex gives -1 when nothing is selected, which the range check
                    // below rejects.
                    final int index = list.getSelectedIndex();
                    if (index > 0 && index <= data.getTestFiles().size()) {
                        remove(list, model, data, index);
                    }
                }
            }
        });
    }

    /**
     * Opens the test-file browser and, if the picked file is not already a test file, inserts its
     * row and repacks the popup.
     */
    private static void chooseAndAddFile(final Window window,
                                         final PopupList list,
                                         final DefaultListModel model,
                                         final FixedPointDataAdapter data,
                                         final TestFileSubset subset,
                                         final Map<ListItem, Runnable> actions) {
        final Set<File> testFiles = data.getTestFiles();
        TestFileSelectorPanel.browseForTestFile(window, data.getConfiguration(),
            new ParameterRunnable<File>() {
                @Override
                public void run(final File file) {
                    if (!testFiles.contains(file)) {
                        // The row position is the file's place in subset.getFiles() plus one for
                        // the header. For example, with order a, b, c and c chosen, indexOf gives
                        // 2 and the row goes to position 3.
                        final int index = new ArrayList<File>(subset.getFiles()).indexOf(file) + 1;
                        addItem(list, model, file, subset, subset.getExcludedFiles(), actions, index);
                        packPopup(list);
                    }
                }
            });
    }

    /**
     * Refreshes the list, then asks the overlay manager to resize the popup to fit; the resize is
     * skipped when no manager is found for the list.
     */
    private static void packPopup(final PopupList list) {
        list.revalidate();
        list.repaint();
        final OverlayManager manager = OverlayManagers.get(list);
        if (manager != null) {
            manager.packOverlay(list);
        }
    }

    /**
     * Inserts a checkbox row at model position index, checked when the file is not in
     * excludedFiles, and registers a Runnable that toggles the file's inclusion in subset and
     * repaints. The title shows the bare file name and the description the absolute path.
     */
    private static void addItem(final PopupList list,
                                final DefaultListModel model,
                                final File file, final TestFileSubset subset,
                                final Set<File> excludedFiles,
                                final Map<ListItem, Runnable> actions,
                                final int index) {
        final ListItem item = new ListItem(file.getName());
        final Icon icon = UiFileSystemUtils.getIconEvenIfNonExistent(
            RealFileSystem.getInstance(), new FileLocation(file),
            ExplorerExtensionRegistry.getInstance());
        item.setAttribute(ListItem.DESCRIPTION, file.getAbsolutePath());
        item.setAttribute(ListItem.ICON, icon);
        item.setAttribute(ListItem.HAS_CHECKBOX, true);
        item.setAttribute(ListItem.CHECKVALUE_STATE, !excludedFiles.contains(file));
        item.setAttribute(ListItem.TITLE, file.getName());
        model.add(index, item);
        actions.put(item, new Runnable() {
            @Override
            public void run() {
                subset.toggleIncluded(file);
                list.revalidate();
                list.repaint();
            }
        });
    }

    private static void remove(final PopupList list,
                               final DefaultListModel model,
                               final FixedPointDataAdapter data,
                               final int index) {
        model.remove(index);
        list.revalidate();
        list.repaint();
        // The file is looked up by index - 1 in the current order of data.getTestFiles(), so
        // position 2 removes the second test file. This relies on that order matching the row
        // order in the model.
        data.removeTestFile(new ArrayList<File>(data.getTestFiles()).get(index - 1));
        packPopup(list);
    }

    /**
     * Closes the popup specified if opened, ignores if it was already closed.
     * @param popup - Toolstrip popup
     */
    public static void closePopup(final PopupList popup) {
        if (popup != null) {
            final OverlayManager manager = OverlayManagers.get(popup);
            if (manager != null) {
                manager.removePopups();
            }
        }
    }
}
