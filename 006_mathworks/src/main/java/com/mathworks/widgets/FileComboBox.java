package com.mathworks.widgets;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.FileUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A file combo box of recently opened/saved files.
 */
public class FileComboBox {

    // default maximum number of items in the combo
    private static final int DEFAULT_MAX_ITEMS = 10;
    /**
     * Shared by the prototype width and the renderer's truncation, so the combo box is sized for
     * as many characters as a rendered path may show.
     */
    private static final int FILENAME_DISPLAY_LENGTH = 36;
    private static final String BROWSE = MJUtilities.intlString("filecombobox.browse");
    private static final Object[] EMPTY_ARRAY = new Object[0];

    private final MJComboBox fComboBox;
    private final MJButton fSaveAsButton;
    private final FileChosenCallback fCallback;
    private final MJFileChooserPerPlatform fChooser;
    private final MJAbstractAction fSaveAsAction;
    private final JComponent fPanel;

    // used to support canceling selection of a file or saving as a file name
    private Object fPreviousSelection;

    // the maximum number of items in the combo
    private int fMaxItems;

    // don't react to the selection of the combo box
    // during the removal of items (DefaultComboBoxModel
    // can only fire one event for an add/remove operation)
    private boolean fDontFireEvents;
    /**
     * True only while addFile runs for an accepted save-as. The item listener then skips
     * acceptChange for the selection addFile makes, though handleSelection still runs.
     */
    private boolean fPerformingSaveAs;
    // true while addFile runs for a file that browse has already passed to fileChosen
    private boolean fFileAlreadyChosen;

    // index in which to insert new files (default=0)
    private int fNewFileStartPosition;

    /**
     * Creates an empty combo box with a Save As button to its right.
     * @param callback a call back to clients. Cannot be null.
     */
    public FileComboBox(FileChosenCallback callback) {
        this(callback, EMPTY_ARRAY);
    }

    /**
     * Creates a combo box with a Save As button to its right.  Defaults are used for the
     * filename filter and cell renderer.
     * @param callback a call back to clients. Cannot be null.
     * @param items an array of items for use in the combo box. Non-file and non-string items
     *     are permitted but will be clutered at the top of the list
     */
    public FileComboBox(FileChosenCallback callback, Object[] items) {
        fCallback = callback;
        fMaxItems = DEFAULT_MAX_ITEMS;
        fChooser = new MJFileChooserPerPlatform();
        prepareChooser(fChooser);

        // The casts to MutableComboBoxModel throughout this class require the model created here
        // to be mutable.
        fComboBox = new MJComboBox(items);
        fComboBox.setName("FileComboBox");
        fComboBox.setPrototypeDisplayValue(constructPrototypeDisplay());
        fComboBox.setRenderer(new FilenameCellRenderer());
        // BROWSE goes after the initial items and must stay the last element, because addFileList,
        // insertFile and enforceMaxItems all treat index getSize() - 1 as BROWSE. The listener is
        // registered only after this add, so adding BROWSE cannot trigger browse().
        fComboBox.addItem(BROWSE);
        fComboBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    if (!fDontFireEvents && event.getStateChange() == ItemEvent.SELECTED) {
                        if (fPerformingSaveAs || fFileAlreadyChosen
                                || fCallback.acceptChange(fPreviousSelection, event.getItem())) {
                            // Identity comparison works because the combo holds this very BROWSE
                            // instance.
                            if (fComboBox.getSelectedItem() == BROWSE) {
                                browse();
                            } else {
                                handleSelection();
                            }
                        } else {
                            // not accepted, restore previous selection
                            restorePreviousSelection();
                        }
                    }
                }
            });
        // Seeds the value used to undo rejected or canceled selections; after this it is updated
        // only in handleSelection.
        fPreviousSelection = fComboBox.getSelectedItem();

        fSaveAsAction = new MJAbstractAction(MJUtilities.intlString("filecombobox.saveAs")) {
                public void actionPerformed(ActionEvent e) {
                    saveAs();
                }
            };
        fSaveAsAction.setTip(null);
        fSaveAsButton = new MJButton(fSaveAsAction);

        fPanel = buildPanel();
    }

    // constructs a prototype display string to provide reasonable default
    // sizing information. The actual display value could differ quite a bit, but the size
    // returned by GridBagLayout and FormLayout for the combo box is one of the preferred
    // size or the one specified via this prototype value.
    private static String constructPrototypeDisplay() {
        // Example: 36 copies of 'n' give the width hint of a 36-character string, whatever the
        // actual items are.
        final StringBuffer prototypeDisplay = new StringBuffer(FILENAME_DISPLAY_LENGTH);
        for (int i = 0; i < FILENAME_DISPLAY_LENGTH; i++) {
            prototypeDisplay.append('n');
        }
        return prototypeDisplay.toString();
    }

    // also populates the save as and combo box
    private JComponent buildPanel() {
        // Column 1 holds the combo box, column 2 is a 4-dialog-unit gap and column 3 holds the
        // Save As button; addToPanel appends columns after these.
        final PanelBuilder builder =
            new PanelBuilder(new FormLayout("p, 4dlu, p", "p"));
        final CellConstraints cc = new CellConstraints();
        builder.add(fComboBox, cc.xy(1, 1));
        builder.add(fSaveAsButton, cc.xy(3, 1));

        return builder.getPanel();
    }

    public void setMaxItems(int maxItems) {
        // Values below 1 are rejected; an accepted value trims the list at once.
        if (maxItems < 1) {
            throw new IllegalArgumentException("'maxItems' must be >= 1: " + maxItems);
        }
        fMaxItems = maxItems;
        enforceMaxItems();
    }

    /**
     * Sets the renderer used to render the items in the combo box.
     * Default rendering restricts filenames to 36 characters and uses "..." to indicate
     * the lengths of paths such as "c:\abcde\...\hi\there.txt"
     * @param renderer the renderer to use to render the items. Cannot be null.  This is
     *      only applied to files.
     */
    public void setRenderer(FilenameCellRenderer renderer) {
        if (null == renderer) {
            throw new IllegalArgumentException("'renderer' cannot be null");
        }
        fComboBox.setRenderer(renderer);
    }

    public JComponent getComponent() {
        return fPanel;
    }

    /**
     * Adds a component to the right of the 'saveAs' button. Any clients providing
     * a component to this method must handle laying out the widgets in this
     * added component.
     * @param component the component to add. Cannot be null.
     */
    public void addToPanel(Component component) {
        // Relies on the panel still using the FormLayout from buildPanel. Example: the first call
        // adds columns 4 and 5 and places the component in column 5.
        final FormLayout layout = (FormLayout) fPanel.getLayout();
        layout.appendColumn(new ColumnSpec("4dlu")); // 4 dialog units
        layout.appendColumn(new ColumnSpec("p"));
        fPanel.add(component, new CellConstraints(layout.getColumnCount(), 1));
    }

    public MJComboBox getComboBox() {
        return fComboBox;
    }

    public MJButton getSaveAsButton() {
        return fSaveAsButton;
    }

    public File getSelectedFile() {
        // Stays null when BROWSE or a non-file item is selected.
        File selectedFile = null;
        final Object selectedItem = fComboBox.getSelectedItem();
        if (selectedItem instanceof File) {
            selectedFile = (File) selectedItem;
        }
        return selectedFile;
    }

    public Object getSelectedItem() {
        return fComboBox.getSelectedItem();
    }

    public void setSelectedItem(Object itemToSelect) {
        fComboBox.setSelectedItem(itemToSelect);
    }

    /**
     * Sets the index at which to insert new files (typically after add/save file operations).
     * Default is leading index.  Negative values are not allowed.
     * @param newFileIndex the index at which to insert new files
     */
    public void setNewFileStartPosition(int newFileIndex) {
        // Not checked here; insertFile caps the position at the BROWSE index, so an oversized
        // position puts the file just above BROWSE.
        fNewFileStartPosition = newFileIndex;
    }

    /**
     * Returns the contents of the combo box as a string.  The actual list of
     * files can be retrieved by calling
     * {@link FileUtils#readFileList(String, boolean) FileUtils.readFileList(fileListAsString, true)}.
     * @return a String representation of the file list
     * @see FileUtils#writeFileList
     */
    public String getFileListAsString() {
        // Only File items are written; BROWSE and other items are left out.
        return FileUtils.writeFileList(getFiles());
    }

    /**
     * Adds a file list to the list in the combo box. Duplicates are checked over files only.
     * Duplicates that are non-files (such as other server names) will be added.
     * New items are inserted just above the BROWSE item.
     * @param fileListAsString a string that specifies a file list
     * @see FileUtils#readFileList(String, boolean) 
     */
    public void addFileList(String fileListAsString) {
        addFileList(fileListAsString, true);
    }

    /**
     * Adds a file list to the list in the combo box. Duplicates are checked over files only.
     * Duplicates that are non-files (such as other server names) will be added.
     * New items are inserted just above the BROWSE item.
     * @param fileListAsString a string that specifies a file list
     * @see FileUtils#readFileList(String, boolean) FileUtils.readFileList
     */
    public void addFileList(String fileListAsString, boolean filterDuplicates) {
        final List files = FileUtils.readFileList(fileListAsString, filterDuplicates);
        final MutableComboBoxModel model = (MutableComboBoxModel) fComboBox.getModel();
        for (Iterator iter = files.iterator(); iter.hasNext();) {
            final File file = (File) iter.next();
            // Files already present keep their place, and the rest go directly above BROWSE in
            // list order. No trimming to fMaxItems happens here.
            if (indexOf(file) == -1) {
                model.insertElementAt(file, model.getSize() - 1);
            }
        }
    }

    /**
     * Adds a file to the list in the combo box.
     * <br>
     * If the file is already in the list, it is first removed.
     * <br>
     * The file is then inserted into the position indicated by
     * {@link #setNewFileStartPosition(int)}.
     * Then, if necessary, enough items are trimmed from the bottom of the
     * list to enforce the maximum size of the list ({@link #setMaxItems(int)}).
     * @param file the file to add. Cannot be null.
     */
    public void addFile(File file) {
        final MutableComboBoxModel model = (MutableComboBoxModel) fComboBox.getModel();
        int index = indexOf(file);
        if (index != -1) {
            // Events are suppressed so removing a selected entry does not reach the callback. The
            // file is then reinserted at the new-file position, so an existing file moves instead
            // of appearing twice.
            fDontFireEvents = true;
            model.removeElementAt(index);
            fDontFireEvents = false;
        }
        insertFile(file);

        // enforce the max items in the list excluding the BROWSE item
        enforceMaxItems(file);

        // Fires the item listener when the selection changes, so acceptChange (skipped during a
        // save-as or for a browsed file) and handleSelection run for the new file.
        fComboBox.setSelectedItem(file);
    }

    /**
     * Removes MRU items until there are only 'fMaxItems' file in the list, making sure that the
     * "browse" item doesn't get counted.
     */
    private void enforceMaxItems() {
        enforceMaxItems(null);
    }

    // As above, but the item 'keep' is not removed; the one above it goes instead.
    private void enforceMaxItems(Object keep) {
        final MutableComboBoxModel model = (MutableComboBoxModel) fComboBox.getModel();
        // Every item except BROWSE counts, files or not, and the lowest one is removed first.
        // Example: with fMaxItems 10, 12 elements hold 11 items, so one removal runs.
        while (model.getSize() - 1 > fMaxItems) {
            fDontFireEvents = true;
            int index = model.getSize() - 2; // remove item just above "BROWSE"
            if (index > 0 && model.getElementAt(index) == keep) {
                index--;
            }
            model.removeElementAt(index);
            fDontFireEvents = false;
        }
    }

    // returns a list containing the files in the combo box; may be empty.
    private List getFiles() {
        final List files = new ArrayList();
        for (int i = 0; i < fComboBox.getModel().getSize(); i++) {
            Object object = fComboBox.getModel().getElementAt(i);
            if (object instanceof File) {
                files.add(object);
            }
        }
        return files;
    }

    // inserts the specified file at the position indicated by 'fNewFileStartPosition'.
    private void insertFile(File file) {
        final MutableComboBoxModel model = (MutableComboBoxModel) fComboBox.getModel();
        // Capped at getSize() - 1 so the file never lands below BROWSE. Example: position 5 with
        // two files plus BROWSE inserts at index 2.
        model.insertElementAt(file, Math.min(fNewFileStartPosition, model.getSize() - 1));
    }

    /**
     * Override this method to prepare the file chooser that will appear for browse and save as
     * operations
     * @param chooser a file chooser exclusive to this combo box
     */
    protected void prepareChooser(MJFileChooserPerPlatform chooser) {
       // override in subclass or nothing happens
    }

    // finds and returns the index of the specified file in the combo box.  If it cannot be found
    // -1 is returned.  Non-file items are ignored.
    private int indexOf(File file) {
        int index = -1;
        for (int i = 0; i < fComboBox.getModel().getSize(); i++) {
            // Compares every element, BROWSE included, with equals; a String never equals a File,
            // so only a matching file yields an index.
            if (fComboBox.getModel().getElementAt(i).equals(file)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void handleSelection() {
        if (fComboBox.getSelectedItem() instanceof File) {
            final File file = (File) fComboBox.getSelectedItem();
            // A false return removes the file from the list entirely, not just from the selection.
            if (!fFileAlreadyChosen && !fCallback.fileChosen(file)) {
                // fileChosen canceled the operation,
                // remove the item and restore the previous
                // selection
                fDontFireEvents = true;
                fComboBox.removeItem(file);
                fComboBox.setSelectedItem(fPreviousSelection);
                fDontFireEvents = false;
                assert fComboBox.getSelectedItem() == fPreviousSelection;
            }
        } else {
            fCallback.otherItemChosen(fComboBox.getSelectedItem());
        }
        // Records the selection that a later rejection or canceled dialog returns to.
        fPreviousSelection = fComboBox.getSelectedItem();
    }

    private void updateFileChooser() {
        // Only a file selection seeds the chooser; after BROWSE or another item, the chooser keeps
        // its earlier file.
        if (fPreviousSelection instanceof File) {
            fChooser.setSelectedFile((File) fPreviousSelection);
        }
        fChooser.setDialogTitle(null);
    }

    private void saveAs() {
        updateFileChooser();
        fChooser.showSaveDialog(fComboBox, new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                // Deferred to a later event on the dispatch thread, so the list changes only after
                // the dialog's notification has returned.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (fChooser.getState() == JFileChooser.APPROVE_OPTION &&
                                fChooser.getSelectedFile() != null) {
                            File selectedFile = fChooser.getSelectedFile();
                            // notify the call back -- if it accepts the file, add it
                            if (fCallback.saveAs(selectedFile)) {
                                // Bypasses acceptChange, because the callback has already approved
                                // this file through saveAs.
                                fPerformingSaveAs = true;
                                addFile(selectedFile);
                                fPerformingSaveAs = false;
                            }
                        }
                    }
                });
            }
        });
    }

    private void browse() {
        updateFileChooser();
        fChooser.setSelectedFiles(new File[0]);
        fChooser.showOpenDialog(fComboBox, new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        boolean addedFile = false;
                        if (fChooser.getState() == JFileChooser.APPROVE_OPTION &&
                                fChooser.getSelectedFile() != null) {
                            File selectedFile = fChooser.getSelectedFile();
                            // notify the call back -- if it accepts the file, add it
                            addedFile = fCallback.fileChosen(selectedFile);
                            if (addedFile) {
                                // addFile selects the file, which runs the item listener for it;
                                // fileChosen has already accepted it, so it is not asked again.
                                fFileAlreadyChosen = true;
                                addFile(selectedFile);
                                fFileAlreadyChosen = false;
                            }
                        }
                        // reselect previous item when the dialog was canceled or the file rejected
                        if (!addedFile) {
                            // Without this, BROWSE would stay selected.
                            restorePreviousSelection();
                        }
                    }
                });
            }
        });
    }

    private void restorePreviousSelection() {
        // Suppressing events keeps the restore from reaching acceptChange, handleSelection or
        // browse().
        fDontFireEvents = true;
        fComboBox.setSelectedItem(fPreviousSelection);
        fDontFireEvents = false;
    }

    /**
     * Truncates pathnames if they are longer than 36 characters. Restricts the display value
     * to 36 characters with pathnames such as:
     * "C:\superlongfile\path\treas\thatkeeps\going\andgoing\c.txt"
     * displayed as:
     * "C:\superlongfile\path\treas\...\andgoing\c.txt"
     */
    public static class FilenameCellRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Non-file items keep the default toString text; files show their absolute path
            // shortened to FILENAME_DISPLAY_LENGTH characters.
            if (value instanceof File) {
                setText(FileUtils.truncatePathname(((File) value).getAbsolutePath(),
                        FILENAME_DISPLAY_LENGTH));
            }
            return this;
        }
    }

    /**
     * For a combo selection, acceptChange runs first. Only if it returns true does fileChosen (for
     * files) or otherItemChosen (for other items) follow, or the Browse dialog open.
     */
    public interface FileChosenCallback {

        /**
         * If this method returns true, then the file is added to the list
         * in the combo box.
         * @param file the desired file.
         * @return true if the file should be added to the combo box; if this method
         *         returns false, no file is added to the combo box.
         */
        boolean saveAs(File file);

        /**
         * Notification that a change was made to the selected item.
         * @param currentItem the item currently selected or null.
         * @param newItem the item about to be selected or null.
         * @return true if the transition to the selected item is valid, otherwise false
         */
        boolean acceptChange(Object currentItem, Object newItem);

        /**
         * Notification that a file has been chosen via Browse or selecting it from the
         * drop down box.  If this method returns true, the selection of the file is permitted.
         * Otherwise, the selection is canceled.
         * @param file the chosen file
         * @return true if the chosen file is valid and should become the new selection. Otherwise
         *      false
         */
        boolean fileChosen(File file);

        /**
         * Notification that an other item (such as a server name) has been chosen.
         * There is no need to validate the item as it originates from the combo box itself.
         * @param otherItem the selected item.
         */
        void otherItemChosen(Object otherItem);
    }
}
