/*
 * Shows a combo box of files followed by a Browse entry, next to an options drop-down that offers
 * Save As and any extra items a caller adds. Every user selection passes through one item
 * listener, which consults FileChosenCallback. acceptChange can veto any change. Browse opens an
 * open-file dialog on a later event-queue turn. A File selection is checked through fileChosen,
 * and any other item is reported through otherItemChosen. A rejected change puts back
 * fPreviousSelection. Three flags are set around the code's own model changes, so the listener
 * ignores them or skips callbacks already answered. The file list can be written to and read from
 * preferences by key.
 */
package com.mathworks.widgets;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.PrefUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.MutableComboBoxModel;

public class FileComboBox {

	/**
	 * Caps the whole model size, Browse included; setMaxItems replaces it.
	 */
	private static final int DEFAULT_FILENAME_MAX_ITEMS = 10;

	/**
	 * The width in characters used both for the combo's prototype value and for truncating paths
	 * in the renderer.
	 */
	private static final int FILENAME_DISPLAY_LENGTH = 36;

	/**
	 * The listener finds this entry by reference comparison with this constant, not by its text.
	 */
	private static final String BROWSE = MJUtilities.intlString("filecombobox.browse");

	private static final Object[] EMPTY_ARRAY = new Object[] {};

	private final MJComboBox fComboBox;
	private final ActionButton fOptionsDropdown;
	private final FileChosenCallback fCallback;
    private final MJFileChooserPerPlatform fChooser;
	private final JComponent fPanel;

	/**
	 * The last accepted selection. It is passed to acceptChange, put back after a veto or a
	 * cancelled browse, and used as the chooser's starting file.
	 */
	private Object fPreviousSelection;
	private int fFilenameMaxItems;
	/**
	 * Set around the code's own model edits and reselections, so the SELECTED events they fire are
	 * ignored by the listener.
	 */
	private boolean fDontFileEvents;
	private boolean fPerformingSaveAs;
	private boolean fFileAlreadyChosen;
	/**
	 * Index where new files are inserted; the default 0 puts the newest file first.
	 */
	private int fNewFileStartPosition;
	private PopupMenuCustomizer fOptionalPopupMenuCustomizer;

    public static final String NAME_OPTIONS_POPUP_MENU = "OptionsPopupMenu";
    public static final String NAME_OPTIONS_BUTTON = "OptionsButton";
    public static final String NAME_FILE_COMBO_BOX = "FileComboBox";

	public FileComboBox(final FileChosenCallback callback) {
		this(callback, EMPTY_ARRAY);
	}
    
	/**
	 * The given items come first and Browse is appended last. insertFile, addFilesFromPrefs and
	 * enforceMaxItems all rely on Browse being the last element.
	 */
	public FileComboBox(final FileChosenCallback callback, final Object[] array) {
		fCallback = callback;
        fFilenameMaxItems = DEFAULT_FILENAME_MAX_ITEMS;
        fChooser = new MJFileChooserPerPlatform();
        prepareChooser(fChooser);

		// File combo box:
        fComboBox = new MJComboBox(array);
        fComboBox.setName(NAME_FILE_COMBO_BOX); 
        fComboBox.setPrototypeDisplayValue(constructPrototypeDisplay());
		fComboBox.setRenderer(new FilenameCellRenderer());
		fComboBox.addItem(BROWSE);
        fComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                // Only SELECTED events are handled, so a change of selection yields one decision,
                // not two.
                if (!fDontFileEvents && e.getStateChange() == ItemEvent.SELECTED) {
                    // A Save As has already been approved through fCallback.saveAs, and a browsed
                    // file through fCallback.fileChosen, so acceptChange is not asked again for
                    // the selection it makes.
                    boolean accept = fPerformingSaveAs || fFileAlreadyChosen;
                    if (!accept) {
                        accept = fCallback.acceptChange(fPreviousSelection, e.getItem());
                    }
                    
                	if (accept) {
                        
                    	if (fComboBox.getSelectedItem() == BROWSE) {
                            // Browse stays shown while the dialog is pending; browse() later
                            // either adds a file or puts back the previous selection.
                            browse();
                        } else {
                            handleSelection();
                        }
                    } else {
                        restorePreviousSelection();
                    }
                }
            }
        });
        // Records what the model selected during construction, so the first vetoed change has
        // something to put back.
        fPreviousSelection = fComboBox.getSelectedItem();

        // Save options drop down button:
        fOptionsDropdown = ActionButton.create(new PopupMenuCustomizer() {
			public void customize(final JPopupMenu popupMenu) {
                // The menu is emptied first, so repeated customize calls on the same menu do not
                // pile up duplicate items.
                popupMenu.removeAll();
                popupMenu.setName(NAME_OPTIONS_POPUP_MENU);
                
                // Add the default menu items:
                popupMenu.add(new MJAbstractAction(MJUtilities.intlString("filecombobox.saveAs")) {
                    public void actionPerformed(final ActionEvent actionEvent) {
                    	
                    	saveAs();
                    }
                });
                
                // Add any extra menu items configured by the user of this class:
                if (fOptionalPopupMenuCustomizer != null) {
                	
                	fOptionalPopupMenuCustomizer.customize(popupMenu);
                }
            }
        });
        fOptionsDropdown.getComponent().setName(NAME_OPTIONS_BUTTON);
        fOptionsDropdown.getComponent().getAccessibleContext().setAccessibleName("Options menu");

		fPanel = buildPanel();
	}
	
	public void setOptionalPopupMenuCustomizer(final PopupMenuCustomizer optionalPopupMenuCustomizer) {
		fOptionalPopupMenuCustomizer = optionalPopupMenuCustomizer;
	}

    /**
     * Returns 36 'n' characters; as the prototype value this fixes the combo's width regardless of
     * the file names.
     */
    private static String constructPrototypeDisplay() {
        final StringBuilder buf = new StringBuilder(FILENAME_DISPLAY_LENGTH);
        for (int i=0; i<FILENAME_DISPLAY_LENGTH; i++) {
            buf.append('n');
        }
        return buf.toString();
    }

	private JComponent buildPanel() {
		// Create the panel layout:
		final String gap = PlatformInfo.isMacintosh() ? "1dlu" : "4dlu";
		final PanelBuilder panelBuilder = new PanelBuilder(new FormLayout(
            "fill:0px:grow, " + gap + ", p", "p"));
        final CellConstraints cc = new CellConstraints();

		// Add component to panel builder:
		panelBuilder.add(fComboBox, cc.xy(1, 1));
		if (PlatformInfo.isMacintosh()) {
		    fComboBox.setBorder(
		        BorderFactory.createEmptyBorder(2, 0, 0, 0));
		}
		panelBuilder.add(fOptionsDropdown.getComponent(), cc.xy(3, 1, "fill, fill"));
		
		final JComponent panel = panelBuilder.getPanel();
		
		return panel;
	}

	/**
	 * Trims at once with nothing kept. For example, a limit of 3 turns [a, b, c, d, Browse] into
	 * [a, b, Browse] by removing d and then c.
	 */
	public void setMaxItems(final int maxItems) {
		if (maxItems < 1) {
            throw new IllegalArgumentException("'maxItems' must be >= 1: " + maxItems);
        }
        fFilenameMaxItems = maxItems;
        enforceMaxItems();
	}

	public void setRenderer(final FilenameCellRenderer renderer) {
        if (renderer == null) {
            throw new IllegalArgumentException("'renderer' cannot be null");
        }
        fComboBox.setRenderer(renderer);
    }

	public JComponent getComponent() {
        return fPanel;
    }

	public MJComboBox getComboBox() {
        return fComboBox;
    }

	/**
	 * Returns null when the selection is Browse or any other non-File item.
	 */
	public File getSelectedFile() {
        final Object selected = fComboBox.getSelectedItem();
        if (selected instanceof File) {
            return (File) selected;
        } else {
            return null;
        }
    }

	public Object getSelectedItem() {
        return fComboBox.getSelectedItem();
    }

	/**
	 * Goes through the item listener like a user pick, so acceptChange and fileChosen still apply.
	 */
	public void setSelectedItem(final Object item) {
        fComboBox.setSelectedItem(item);
    }

	/**
	 * Not range-checked here; insertFile clamps it to just before the last element.
	 */
	public void setNewFileStartPosition(final int newFileStartPosition) {
        fNewFileStartPosition = newFileStartPosition;
    }

	/**
	 * Only File entries are written; Browse and other items are skipped.
	 */
	public void saveFilesToPrefs(final String key) {
        final List<File> files = getFiles();
        PrefUtils.writeFileList(key, files);
    }

	public void addFilesFromPrefs(final String key) {
        addFilesFromPrefs(key, true);
    }

	/**
	 * Each file not already listed is inserted just before the last element, keeping the stored
	 * order. Selection is left unchanged, and the size cap is not applied until the next addFile
	 * or setMaxItems call.
	 */
	public void addFilesFromPrefs(final String key, final boolean skipNotExisting) {
        final MutableComboBoxModel model = (MutableComboBoxModel) fComboBox.getModel();
        final List<File> files = PrefUtils.readFileList(key, skipNotExisting);
        for (final File file : files) {
            if (indexOf(file) == -1) {
                final int index = model.getSize() - 1;
                model.insertElementAt(file, index);
            }
        }
    }

	/**
	 * Moves an existing entry instead of duplicating it, then inserts, trims while keeping the new
	 * file, and selects it. For example, with start 0, [a, b, Browse] and addFile(b) gives [a,
	 * Browse] and then [b, a, Browse].
	 */
	public void addFile(final File file) {
        final MutableComboBoxModel model = (MutableComboBoxModel) fComboBox.getModel();
        final int index = indexOf(file);
        if (index != -1) {
            fDontFileEvents = true;
            model.removeElementAt(index);
            fDontFileEvents = false;
        }
        insertFile(file);
        enforceMaxItems(file);

        // This selection fires the listener. Called from outside, it consults acceptChange and
        // fileChosen; saveAs and browse set flags beforehand to skip callbacks already answered.
        fComboBox.setSelectedItem(file);
    }

	private void enforceMaxItems() {
        enforceMaxItems(null);
    }

	/**
	 * For example, with a limit of 3 and [x, y, new, Browse] keeping new, index 2 holds new, so
	 * index 1 (y) is removed, giving [x, new, Browse].
	 */
	private void enforceMaxItems(final Object keep) {
        final MutableComboBoxModel model = (MutableComboBoxModel) fComboBox.getModel();
        while (model.getSize() > fFilenameMaxItems) {
            fDontFileEvents = true;
            // Drops the entry just before the last one, on the assumption that Browse sits last,
            // or the one before it when that entry is the one to keep.
            // The limit counts Browse and any non-File items too, so the default of 10 leaves room
            // for at most 9 files.
            int index = model.getSize() - 2;
            if (index > 0 && model.getElementAt(index) == keep) {
                index--;
            }
            model.removeElementAt(index);
            fDontFileEvents = false;
        }
    }

	public List<File> getFiles() {
        final List<File> files = new ArrayList<File>();
        for (int i = 0; i < fComboBox.getModel().getSize(); i++) {
            final Object item = fComboBox.getModel().getElementAt(i);
            if (item instanceof File) {
                files.add((File) item);
            }
        }
        return files;
    }

	private void insertFile(final File file) {
        final MutableComboBoxModel model = (MutableComboBoxModel) fComboBox.getModel();
        // For example, a start position of 5 in a three-element model gives index 2, just before
        // the last element.
        final int index = Math.min(fNewFileStartPosition, model.getSize() - 1);
        model.insertElementAt(file, index);
    }

	protected void prepareChooser(final MJFileChooserPerPlatform chooser) {
    }

	/**
	 * Compares by equals, so a File with the same path counts as present; returns -1 when absent.
	 */
	private int indexOf(final File file) {
        int index = -1;
        for (int i = 0; i < fComboBox.getModel().getSize(); i++) {
            final Object obj = fComboBox.getModel().getElementAt(i);
            if (obj.equals(file)) {
                index = i;
                break;
            }
        }
        return index;
    }

	/**
	 * A File selection can be vetoed by fileChosen unless it was already approved. A vetoed file
	 * is removed from the list, not just deselected. Non-File items get no veto, only the
	 * otherItemChosen notice.
	 */
	private void handleSelection() {

        if (fComboBox.getSelectedItem() instanceof File) {

            final File file = (File) fComboBox.getSelectedItem();
            final boolean accepted = fFileAlreadyChosen || fCallback.fileChosen(file);

            if (!accepted) {

                fDontFileEvents = true;
                fComboBox.removeItem(file);

                fComboBox.setSelectedItem(fPreviousSelection);
                fDontFileEvents = false;
                assert fComboBox.getSelectedItem() == fPreviousSelection;
            }

        } else {

            fCallback.otherItemChosen(fComboBox.getSelectedItem());
        }

        // Updated on both paths, after any veto handling, so it always reflects the item now
        // shown.
        fPreviousSelection = fComboBox.getSelectedItem();
    }

	private void updateFileChooser(final MJFileChooserPerPlatform chooser) {
        final File file = getSelectedFileForChooser();
        if (file != null) {
            chooser.setSelectedFile(file);
        }
        // A null title lets the chooser fall back to its default title for the dialog type shown.
        chooser.setDialogTitle(null);
    }

	/**
	 * Subclasses can override this to start the chooser elsewhere; by default it is null unless
	 * the previous selection is a File.
	 */
	protected File getSelectedFileForChooser() {
        if (fPreviousSelection instanceof File) {
            return (File) fPreviousSelection;
        } else {
            return null;
        }
    }

	/**
	 * Runs only after the save dialog is approved with a file and saveAs returns true. The flag
	 * skips acceptChange, but handleSelection still calls fileChosen for the new entry, and a
	 * false answer there removes it again.
	 */
	private void saveAs() {
        updateFileChooser(fChooser);
        fChooser.showSaveDialog(fComboBox);

        if (fChooser.getState() != JFileChooser.APPROVE_OPTION) {
            return;
        }

        final File file = fChooser.getSelectedFile();
        if (file == null) {
            return;
        }

        if (fCallback.saveAs(file)) {
            fPerformingSaveAs = true;
            addFile(file);
            fPerformingSaveAs = false;
        }
    }

	private void browse() {
        // Deferred since this is called from within the ItemListener.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                updateFileChooser(fChooser);
                fChooser.setSelectedFiles(new File[0]);

                fChooser.showOpenDialog(fComboBox);

                boolean accepted = false;
                if (fChooser.getState() == JFileChooser.APPROVE_OPTION && fChooser.getSelectedFile() != null) {

                    final File file = fChooser.getSelectedFile();
                    accepted = fCallback.fileChosen(file);

                    if (accepted) {
                        // fileChosen was just answered, so this flag makes both the listener and
                        // handleSelection accept the selection without asking again.
                        fFileAlreadyChosen = true;
                        addFile(file);
                        fFileAlreadyChosen = false;
                    }
                }

                // Cancel, no file or a veto all put back the previous selection, replacing the
                // Browse entry.
                if (!accepted) {
                   restorePreviousSelection(); 
                }
            }
        });
    }

	/**
	 * Done under the suppression flag, so going back is not itself vetted or reported.
	 */
	private void restorePreviousSelection() {
        fDontFileEvents = true;
        fComboBox.setSelectedItem(fPreviousSelection);
        fDontFileEvents = false;
    }

	/**
	 * saveAs and fileChosen return true to accept a file, acceptChange returns false to veto a
	 * selection change, and otherItemChosen is only a notice.
	 */
	public interface FileChosenCallback {
		public boolean saveAs(File file);
		public boolean acceptChange(Object fromItem, Object toItem);
		public boolean fileChosen(File file);
		public void otherItemChosen(Object obj);
	}

	public static class FilenameCellRenderer extends DefaultListCellRenderer {
        public FilenameCellRenderer() {
        }

        @Override
        public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value instanceof File) {
                final File file = (File) value;
                // Shows the absolute path shortened to the display width; non-File values keep the
                // default text.
                setText(FileUtils.truncatePathname(file.getAbsolutePath(), FILENAME_DISPLAY_LENGTH));
            }
            return this;
        }
    }
}
