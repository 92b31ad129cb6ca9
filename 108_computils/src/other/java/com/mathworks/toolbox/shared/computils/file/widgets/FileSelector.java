package com.mathworks.toolbox.shared.computils.file.widgets;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.file.resources.FileResources;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field and browse button editing one file. The file is updated from typed text and from
 * the chooser, and each change is sent to listeners as a "fileChanged" action event.
 */
public class FileSelector extends MJPanel
{
    private final Component fParent;
    private final JTextField fTextField;
    private final JButton fBrowseButton;
    /**
     * A set, so adding the same listener twice registers it once; notification order is
     * unspecified.
     */
    private final Collection<ActionListener> fListeners = 
                                new HashSet<ActionListener>();
    private volatile File fFile = null;
    /**
     * Set while the text field is updated programmatically, so the document events this causes are
     * not treated as user typing.
     */
    private volatile boolean fDisableDocumentListener = false;
    private volatile boolean fSaveMode = false;
    
    /**
     * Construct a FileSelector.
     */
    public FileSelector()
    {
        this(null);
    }

    /**
     * Construct a file selector with a parent component.
     * @param parent The parent component
     */
    public FileSelector(final Component parent)
    {
        fParent = parent;
        
        fTextField = new MJTextField();
        fTextField.setName("DirectoryTextField");
        fBrowseButton = createBrowseButton();
        setOpaque(false);
        layoutControls(fTextField, fBrowseButton);
        setupListeners();
    }
    

    private static JButton createBrowseButton()
    {
        final ImageIcon fileBrowseIcon = IconEnumerationUtils.getIcon("open_ts_16.png");
        final MJButton fileBrowseButton = new MJButton(fileBrowseIcon);
        fileBrowseButton.setToolTipText(FileResources.getString("ui.button.browse"));
        fileBrowseButton.setName("FileBrowseButton");
        MJToolBar.configureButton(fileBrowseButton);
        fileBrowseButton.setOpaque(false);
        return fileBrowseButton;
    }

    /**
     * Set the name of the file browse button.
     * @param name The name to give the button.
     */
    public void setBrowseButtonName(final String name)
    {
        fBrowseButton.setName(name);
    }

    /**
     * Set the name of the file text field.
     * @param name The name to give the text field.
     */
    public void setTextFieldName(final String name)
    {
        fTextField.setName(name);
    }
    
    @Override
    public Dimension getPreferredSize()
    {
        // Only the height is meaningful: the taller of button and field, so neither is clipped.
        final Dimension prefDim = new Dimension(-1, Math.max(fBrowseButton.getPreferredSize().height, 
                                                fTextField.getPreferredSize().height));
        return prefDim;
    }

    /**
     * Gets the selected file from this selector.
     * @return a file or null if no file is selected.
     */
    public File getFile()
    {
        return fFile;
    }

    /**
     * Sets the path of the file displayed in this selector.
     * @param file The file to select.
     */
    public void setFile(final File file)
    {
        // Setting an equal file, or null over null, sends no event.
        if ((fFile != null && fFile.equals(file)) ||
            (fFile == null && file == null))
        {
            // Nothing to do if the file hasn't changed.
            return;
        }
        // The field is assigned before dispatch, so listeners calling getFile see the new file.
        setFileSilently(file);
        dispatchFileChangedEvent();
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void setFileSilently(final File file)
    {
        fFile = file;
        try
        {
            // setText fires remove and insert events. Ignoring them keeps fFile as the exact File
            // given rather than one re-parsed from its absolute path, and leaves setFile to send
            // the single event.
            fDisableDocumentListener = true;
            // With a null file the text field keeps its previous text while getFile returns null.
            if (fFile != null)
            {
                fTextField.setText(fFile.getAbsolutePath());
            }
        }
        finally
        {
            fDisableDocumentListener = false;
        }
    }
    
    private void updateFileFromTextField()
    {
        if (fDisableDocumentListener)
        {
            return;
        }
        final String newPath = fTextField.getText();
        if (newPath != null)
        {
            final String trimmedPath = newPath.trim();
            // Blank or whitespace-only text means no file; "  /tmp/a  " becomes /tmp/a.
            fFile = !trimmedPath.isEmpty() ? new File(trimmedPath) : null;
        }
        else
        {
            fFile = null;
        }
        // Runs for every document event, so a single edit that replaces text can notify listeners
        // twice.
        dispatchFileChangedEvent();
    }

    @Override
    public void setEnabled(final boolean aFlag)
    {
        super.setEnabled(aFlag);
        fTextField.setEnabled(aFlag);
        fBrowseButton.setEnabled(aFlag);
    }

    /**
     * Set this file selector to be operating in save mode.
     * @param saveMode True for save mode.
     */
    public void setSaveMode(final boolean saveMode)
    {
        fSaveMode = saveMode;
    }

    /**
     * Set the text in this file selector as editable by the user or not.
     * @param isEditable true when the user should be able to type file path in selector.
     */
    public void setEditable(final boolean isEditable)
    {
        fTextField.setEditable(isEditable);
    }
    
    /**
     * Register an action listener on this component.
     * @param actionListener The listener to be registered.
     */
    public void addActionListener(final ActionListener actionListener)
    {
        this.fListeners.add(actionListener);
    }
    
    /**
     * This method can be overriden to configure the file chooser.
     * It does nothing unless overriden.
     * @param fileChooser The file chooser to be configured.
     */
    protected void configure(final MJFileChooserPerPlatform fileChooser)
    {
    }
    
    private void dispatchFileChangedEvent()
    {
        for (final ActionListener listener : fListeners)
        {
            // Every listener gets its own event with id 0 and command "fileChanged".
            listener.actionPerformed(
                    new ActionEvent(this, 0, "fileChanged"));
        }
    }
    
    private void setupListeners()
    {
        fBrowseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                final MJFileChooserPerPlatform fileChooser = 
                                    new MJFileChooserPerPlatform();
                configure(fileChooser);
                if (fFile != null)
                {
                    // If the current file is not a directory, JFileChooser opens in its parent.
                    fileChooser.setCurrentDirectory(fFile);
                }
                // The dialog is centred on the given parent, or on this panel when none was
                // supplied.
                final Component parent = fParent == null ? 
                                            FileSelector.this : fParent;
                if (fSaveMode)
                {
                    fileChooser.showSaveDialog(parent);
                }
                else
                {
                    fileChooser.showOpenDialog(parent);
                }
                // Only an approved selection replaces the file; cancelling leaves it unchanged.
                if (fileChooser.getState() == JFileChooser.APPROVE_OPTION)
                {
                    setFile(fileChooser.getSelectedFile());
                }
            }
        });
        
        // Typing, pasting and deleting all flow through updateFileFromTextField.
        fTextField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(final DocumentEvent e)
            {
                updateFileFromTextField();
            }

            public void removeUpdate(final DocumentEvent e)
            {
                updateFileFromTextField();
            }

            public void insertUpdate(final DocumentEvent e)
            {
                updateFileFromTextField();
            }
        });
    }
    
    /**
     * Configures the layout for this class. Creates a single line consisting
     * of a text field displaying the path to the selected file and a browse
     * button opening a file chooser dialog.
     */
    private void layoutControls(final JComponent textField, 
                                final JComponent browseButton)
    {
        final GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        
        // The text field can shrink to zero and absorbs all extra width; the button stays at its
        // preferred size.
        final SequentialGroup horizontalGroup = layout.createSequentialGroup()
            .addComponent(textField, 
                    0, 
                    GroupLayout.DEFAULT_SIZE, 
                    Integer.MAX_VALUE)
            .addComponent(browseButton, 
                    GroupLayout.PREFERRED_SIZE, 
                    GroupLayout.PREFERRED_SIZE, 
                    GroupLayout.PREFERRED_SIZE);
        layout.setHorizontalGroup(horizontalGroup);
        
        // Vertically both components may stretch to the row height.
        final ParallelGroup verticalGroup = layout.createParallelGroup()
            .addComponent(textField, 
                    0, 
                    GroupLayout.DEFAULT_SIZE, 
                    Integer.MAX_VALUE)
            .addComponent(browseButton, 
                    0, 
                    GroupLayout.DEFAULT_SIZE, 
                    Integer.MAX_VALUE);
        layout.setVerticalGroup(verticalGroup);
    }
}
