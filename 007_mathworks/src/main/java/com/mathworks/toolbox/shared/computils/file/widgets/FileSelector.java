package com.mathworks.toolbox.shared.computils.file.widgets;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.file.resources.FileResources;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.io.FilenameUtils;

/**
 * Panel that shows the location of a selected file and allows the user to browse for another.
 */
public class FileSelector extends MJPanel
{
    private final Component fParent;
    private final JTextField fTextField;
    private final JButton fBrowseButton;
    private final Collection<ActionListener> fListeners = new HashSet<ActionListener>();

    /**
     * Current selection. Either setFile or editing the text field replaces it, and null means
     * nothing is selected.
     */
    private volatile File fFile = null;
    private volatile boolean fDisableDocumentListener = false;
    private volatile boolean fSaveMode = false;
    private volatile boolean fCheckExtension = false;
    /**
     * True once the user has edited the text field since the last setFile. Only then does getFile
     * ask before overwriting an existing file.
     */
    private volatile boolean fFileTypewritten = false;
    
    /** Creates a new instance of FileSelector with no parent component. */
    public FileSelector()
    {
        this(null);
    }

    /**
     * Creates a new instance of FileSelector.
     *
     * @param parent The parent component of the file browse dialog.
     */
    public FileSelector(final Component parent)
    {
        fParent = parent;
        fTextField = new MJTextField();
        fTextField.setName("DirectoryTextField");
        configure(fTextField);

        fBrowseButton = createBrowseButton();

        setOpaque(false);
        layoutControls(fTextField, fBrowseButton);
        setupListeners();
    }

    private JButton createBrowseButton()
    {
        final MJButton button = new MJButton();
        button.setToolTipText(FileResources.getString("ui.button.browse"));
        button.setName("FileBrowseButton");
        button.setFocusTraversable(true);
        button.setOpaque(false);
        configure(button);
        return button;
    }

    /**
     * Method available for subclasses to specify attributes of the browse button.
     *
     * @param button The browse button.
     */
    protected void configure(final MJButton button)
    {
        MJToolBar.configureButton(button);
        button.setIcon(IconEnumerationUtils.getIcon("open_ts_16.png"));
    }

    /**
     * Method available for subclasses to specify attributes of the text field.
     *
     * @param textField The text field.
     */
    protected void configure(final JTextField textField)
    {
        // to be implemented in subclasses
    }

    /**
     * @see javax.swing.AbstractButton#setName(String)
     */
    public void setBrowseButtonName(final String name)
    {
        fBrowseButton.setName(name);
    }

    /**
     * @see javax.swing.JComponent#setName(String)
     */
    public void setTextFieldName(final String name)
    {
        fTextField.setName(name);
    }

    /** {@inheritDoc} */
    public Dimension getPreferredSize()
    {
        final Dimension browse = fBrowseButton.getPreferredSize();
        final Dimension text = fTextField.getPreferredSize();
        // Height is the taller of the two controls so that neither is clipped. The width is left
        // as -1.
        return new Dimension(-1, Math.max(browse.height, text.height));
    }

    /**
     * Returns the file that this FileSelector is currently selecting, after checking with the
     * user  if overwriting the file is intended, if FileSelector is in save mode and the selected 
     * file already exists.
     * @return The file that is currently selected by this FileSelector, or null if the user denied
     * overwriting it.
     */
    public File getFile()
    {
        // Subclasses may adjust or replace the file here. The overwrite check below then sees the
        // adjusted file, and a null result skips it.
        final File rv = updateFileBeforeGetting(fFile);
        if (rv == null) {
            // nothing selected, so there is nothing to confirm
            return null;
        }
        // The prompt appears only in save mode, only for typed text, and only for a file that
        // exists. Files picked with the browse button go through setFile, which clears the typed
        // flag, so they are never asked about here.
        if (needToCheckOverwrite(rv)) {
            if (!confirmOverwrite(rv.getAbsolutePath())) {
                // refuse to return if user doesn't want to overwrite
                return null;
            }
        }
        return rv;
    }

    /**
     * Sets the current file to the given file, while notifying the registered listeners about
     * the change of the file.
     *
     * @param file The file to set.
     */
    public void setFile(final File file)
    {
        setFile(file, false);
    }

    /**
     * Sets the current file to the given file.
     *
     * @param file The file to set.
     * @param silent Whether to fire notifications or not.
     */
    public void setFile(final File file, final boolean silent)
    {
        // new file chosen by setFile, therefore no overwrite check needed for this (initial) file
        fFileTypewritten = false;
        // If the file is unchanged, including both being null, the text field is left alone and no
        // event fires. The typed flag above is still cleared.
        if ((fFile != null && fFile.equals(file)) || (fFile == null && file == null)) {
            return;
        }

        // The text field is updated with the document listener muted, so the update is not taken
        // as typing and does not fire a second event.
        setFileSilently(file);

        if (!silent) {
            dispatchFileChangedEvent();
        }
    }

    private boolean needToCheckOverwrite(File file)
    {
        return fSaveMode && fFileTypewritten && file != null && file.exists();
    }

    private boolean confirmOverwrite(String filepath)
    {
        // LinkedHashMap keeps insertion order, so the options stay Yes first, then No.
        final Map<String, Boolean> options = new LinkedHashMap<String, Boolean>();
        options.put(MJOptionPane.YES_STRING, true);
        options.put(MJOptionPane.NO_STRING, false);

        return HTMLMessageDialog.showDialog(
                "", MessageFormat.format(MJUtilities.intlString("mjfilechooser.overwriteFile"),
                filepath), HTMLMessageDialog.Type.WARNING, options, false, this);
    }
    
    /**
     * Internal method for setting the selected file field of this FileSelector. The text field
     * is updated without triggering the document listener.
     *
     * @param file The new selected file.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private void setFileSilently(final File file)
    {
        fFile = file;
        try {
            // The flag is cleared in finally so that an exception from setText cannot leave later
            // typing ignored. With a null file the text field is cleared, so the field and fFile
            // agree.
            fDisableDocumentListener = true;
            fTextField.setText(fFile != null ? fFile.getAbsolutePath() : "");
        }
        finally {
            fDisableDocumentListener = false;
        }
    }

    /**
     * Internal method for synchronizing the selected file field of this FileSelector with the
     * content of the text field.
     */
    private void updateFileFromTextField()
    {
        // These events come from setFileSilently, not from the user.
        if (fDisableDocumentListener) {
            return;
        }
        
        // Any edit counts as typing, including clearing the field.
        fFileTypewritten = true;
        final String typedText = fTextField.getText();
        if (typedText != null) {
            final String filename = typedText.trim();
            // Surrounding whitespace is dropped, so "  a.txt " becomes a.txt. Empty or
            // whitespace-only text means no file.
            fFile = !filename.isEmpty() ? new File(filename) : null;
        } else {
            fFile = null;
        }
        
        // This runs for every document event, so listeners are notified on each keystroke.
        dispatchFileChangedEvent();
    }

    /** {@inheritDoc} */
    public void setEnabled(final boolean enable)
    {
        // Disabling a panel does not disable its children, so both controls are set explicitly.
        super.setEnabled(enable);
        fTextField.setEnabled(enable);
        fBrowseButton.setEnabled(enable);
    }

    /**
     * Method for setting the save mode of the file browse dialog.
     *
     * @param save
     *            <tt>true</tt> to set the dialog to "save" type, <tt>false</tt> to set the dialog
     *            to be of "open" type.
     * @see MJFileChooserPerPlatform#showOpenDialog(java.awt.Component)
     * @see MJFileChooserPerPlatform#showSaveDialog(java.awt.Component)
     */
    public void setSaveMode(final boolean save)
    {
        fSaveMode = save;
    }
    
    public void setCheckExtension(final boolean checkExtension)
    {
        fCheckExtension = checkExtension;
    }

    /**
     * Method for specifying if the text field of the file selector should be editable or not.
     *
     * @param editable Whether the text field will be editable or not.
     */
    public void setEditable(final boolean editable)
    {
        fTextField.setEditable(editable);
    }

    /**
     * Adds an ActionListener to the file selector. The listener will receive an action event when
     * the selected file is changed. The listener will be called after the relevant fields
     * have been updated.
     *
     * @param listener The action listener to be added.
     */
    public void addActionListener(final ActionListener listener)
    {
        // The set ignores a second registration of the same listener, and notification order is
        // unspecified.
        fListeners.add(listener);
    }

    /**
     * Method available for subclasses to configure the file browser before it is shown.
     *
     * @param fileChooser The file chooser.
     */
    protected void configure(final MJFileChooserPerPlatform fileChooser)
    {
        // to be implemented in subclasses
    }

    /**
     * Method available for subclasses to do post-checking of file before returning it in
     * {@link #getFile()}.
     *
     * @param file the file selected by this FileSelector (or <tt>null</tt> if none is selected)
     */
    protected File updateFileBeforeGetting(final File file)
    {
        // The default keeps the file as is. Returning null makes getFile return null.
        return file;
    }

    /**
     * Internal method used for dispatching file changed events.
     */
    private void dispatchFileChangedEvent()
    {
        for (ActionListener listener : fListeners) {
            // Every listener gets its own event with id 0 and the command "fileChanged".
            listener.actionPerformed(new ActionEvent(this, 0, "fileChanged"));
        }
    }

    private void setupListeners()
    {
        fBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e)
            {
                final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();

                configure(fileChooser);
                if (fFile != null) {
                    fileChooser.setCurrentDirectory(fFile);
                }

                // Without a parent given at construction, the dialog is attached to this panel.
                final Component parentComponent = (fParent == null ? FileSelector.this : fParent);

                if (fSaveMode) {
                    fileChooser.showSaveDialog(parentComponent);
                } else {
                    fileChooser.showOpenDialog(parentComponent);
                }
                // state 0 means the selection was approved
                if (fileChooser.getState() != 0) {
                    return;
                }
                
                File file = fileChooser.getSelectedFile();
                // With the extension check on and a chosen name that has no extension, the first
                // extension of the active filter is appended. For example, "data" with filter
                // extensions [mat, txt] becomes "data.mat". This happens only when the active
                // filter is a FileExtensionFilter.
                if (file != null &&
                    fCheckExtension && 
                    FilenameUtils.getExtension(file.getName()).length() < 1) {
                    final FilePatternFilter filePatternFilter = fileChooser.getFileFilter();
                    if (filePatternFilter instanceof FileExtensionFilter) {
                        final FileExtensionFilter filter = (FileExtensionFilter) filePatternFilter;
                        final List<String> exts = filter.getPlainExtension();
                        file = new File(file.getAbsolutePath() + "." + exts.get(0));
                    }
                }
                // Goes through setFile, so the typed flag is cleared and listeners fire only if
                // the file changed.
                setFile(file);
            }
        });

        // All three kinds of document change are handled alike.
        fTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(final DocumentEvent e)
            {
                updateFileFromTextField();
            }

            public void removeUpdate(final DocumentEvent e)
            {
                updateFileFromTextField();
            }

            public void changedUpdate(final DocumentEvent e)
            {
                updateFileFromTextField();
            }
        });
    }

    private void layoutControls(final JComponent textField, final JComponent button)
    {
        final GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The text field stretches from zero to unlimited width, and the button stays at its
        // preferred width.
        layout.setHorizontalGroup(layout.createSequentialGroup()
            .addComponent(textField, 0, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
            .addComponent(button, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                          GroupLayout.PREFERRED_SIZE));

        // Both controls stretch vertically and are centred on each other.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
            .addComponent(textField, 0, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
            .addComponent(button, 0, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE));
    }
}
