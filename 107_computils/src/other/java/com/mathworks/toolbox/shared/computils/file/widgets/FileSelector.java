/*
 * Panel pairing a text field with a browse button so the user can either type a path or pick one
 * from a file chooser. Both routes update the shared field fFile and notify registered
 * ActionListeners with a "fileChanged" event. Programmatic updates set fDisableDocumentListener
 * around setText, so the document listener ignores the echo and does not mark the path as typed.
 * getFile asks for overwrite confirmation only when save mode is on, the current path was typed,
 * and the file already exists.
 */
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
import com.mathworks.toolbox.shared.computils.exceptions.ErrorDialog;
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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.io.FilenameUtils;

/**
 * Component for selecting files. This is a TextInput and a button.
 */

@SuppressWarnings({"FieldAccessedSynchronizedAndUnsynchronized"})
public class FileSelector extends MJPanel {

    // Resource key passed to FileResources for the title of the invalid-extension error dialog.
    public static final String INVALID_EXTENSION_TITLE =
            "ui.export.unsupportedExtension.title";

    public static final String INVALID_EXTENSION_DESCRIPTION =
            "ui.export.unsupportedExtension.description";

    private final Component           fParent;
    private final JTextField          fTextField;
    private final JButton             fBrowseButton;
    // A HashSet, so adding the same listener twice registers it once, and notification order is
    // not defined.
    private final Collection<ActionListener> fListeners;

    private volatile File fFile = null;

    // While true, text-field document events are ignored; set only around the programmatic setText
    // in setFileSilently.
    private volatile boolean  fDisableDocumentListener = false;
    private volatile boolean fSaveMode = false;
    private volatile boolean fCheckExtension = false;
    // True when fFile last came from typing rather than from setFile or the browse dialog; it
    // gates the overwrite prompt in getFile.
    private volatile boolean fFileTypewritten = false;

    public FileSelector(){
        this(null);
    }

    // A null parent makes dialogs open relative to this panel itself.
    public FileSelector(final Component parent){
        fListeners = new HashSet<ActionListener>();
        this.fParent = parent;
        fTextField = new MJTextField();
        fTextField.setName("DirectoryTextField");
        fBrowseButton = createBrowseButton();
        setOpaque(false);
        layoutControls(fTextField, fBrowseButton);
        setupListeners();
    }

    private static JButton createBrowseButton(){
        final ImageIcon icon = IconEnumerationUtils.getIcon("open_ts_16.png");
        final MJButton button = new MJButton(icon);
        button.setToolTipText(FileResources.getString("ui.button.browse"));
        button.setName("FileBrowseButton");
        MJToolBar.configureButton(button);
        button.setOpaque(false);
        return button;
    }

    public void setBrowseButtonName(final String name) {
        fBrowseButton.setName(name);
    }

    public void setTextFieldName(final String name){
        fTextField.setName(name);
    }

    @Override
    public Dimension getPreferredSize() {
        // Width -1 leaves the width to the layout; height is the taller child, for example a
        // 24-pixel button and a 20-pixel field give 24.
        return new Dimension(-1,
                             Math.max(fBrowseButton.getPreferredSize().height,
                                      fTextField.getPreferredSize().height));
    }

    public File getFile() {
        // Subclass hook; a null result here aborts getFile before any overwrite check.
        final File potentialFile = updateFileBeforeGetting(fFile);

        if(potentialFile == null) return null;

        // Declining the overwrite prompt makes getFile return null, the same result as having no
        // file.
        if(needToCheckOverwrite(potentialFile) &&
                !confirmOverwrite(potentialFile.getAbsolutePath())){
            return null;
        }

        return potentialFile;
    }

    public void setFile(final File file){
        setFile(file, false);
    }

    public void setFile(final File newFile, final boolean silent){
        // Reset even when the file is unchanged, so a file set in code never triggers the
        // overwrite prompt.
        fFileTypewritten = false;

        // An unchanged value, including null to null, returns early without notifying listeners.
        if((fFile != null && fFile.equals(newFile)) || fFile == null && newFile == null){
            return;
        }

        setFileSilently(newFile);

        if(!silent){
            dispatchFileChangedEvent();
        }
    }

    private boolean needToCheckOverwrite(final File potentialFile){
        // A chooser pick or setFile clears fFileTypewritten, so this prompt covers typed paths
        // only.
        return fSaveMode && fFileTypewritten && potentialFile != null && potentialFile.exists();
    }

    private boolean confirmOverwrite(final String absolutePath) {
        // LinkedHashMap keeps Yes before No in the dialog; the Boolean mapped to the pressed
        // button is the result, with false as the default.
        final Map<String, Boolean> yesButtonLabels = new LinkedHashMap<String, Boolean>();
        yesButtonLabels.put(MJOptionPane.YES_STRING, true);
        yesButtonLabels.put(MJOptionPane.NO_STRING, false);
        final boolean yesButton = (Boolean) HTMLMessageDialog.showDialog(
                "",
                MessageFormat.format(MJUtilities.intlString("mjfilechooser.overwriteFile"), absolutePath),
                HTMLMessageDialog.Type.WARNING,
                yesButtonLabels,
                Boolean.valueOf(false),
                this);
        return yesButton;
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void setFileSilently(final File newFile) {
        fFile = newFile;
        try{
            fDisableDocumentListener = true;
            // A null file leaves the previous text in the field, although fFile is now null.
            if(fFile != null)
                fTextField.setText(fFile.getAbsolutePath());
        } finally{
            // Reset in finally so that an exception from setText cannot leave document events
            // ignored for good.
            fDisableDocumentListener = false;
        }

    }


    private void updateFileFromTextField(){
        if(fDisableDocumentListener){
            return;
        }

        // Any real edit marks the path as typed, which enables the overwrite check in save mode.
        fFileTypewritten = true;

        final String fileText = fTextField.getText();
        if(fileText != null){
            final String trimmedText = fileText.trim();
            // Whitespace-only text gives null; otherwise surrounding spaces are trimmed, so "
            // a.txt " becomes the file a.txt.
            this.fFile = !trimmedText.isEmpty()? new File(trimmedText) : null;
        }else{
            this.fFile = null;
        }

        // Called for each document event, so a single edit can notify listeners more than once.
        dispatchFileChangedEvent();
    }

    /**
     * Set file selector enabled/disabled.
     */
    @Override
    public void setEnabled(final boolean enabled){
        // The text field and button are switched too, since disabling the panel alone does not
        // reach its children.
        super.setEnabled(enabled);
        fTextField.setEnabled(enabled);
        fBrowseButton.setEnabled(enabled);
    }

    public void setSaveMode(final boolean saveMode){
        fSaveMode = saveMode;
    }

    public void setCheckExtension(final boolean checkExtension){
        fCheckExtension = checkExtension;
    }

    public void setEditable(final boolean editable){
        fTextField.setEditable(editable);
    }

    public void addActionListener(final ActionListener listener){
        fListeners.add(listener);
    }

    // Subclass hook to set filters or options on each new chooser before it is shown.
    protected void configure(final MJFileChooserPerPlatform fileChooser){}

    /**
     * Apply any final processing to the file
     * prior to being returned in <code>getFile()</code>.
     *
     * @param file The file.
     *
     * @return The potentially updated file,
     * or {@code null} to abort
     * any further processing.
     */
    @SuppressWarnings({"NoopMethodInAbstractClass"})
    protected File updateFileBeforeGetting(final File file){
        return file;
    }

    private void dispatchFileChangedEvent(){
        for(ActionListener listener : fListeners){
            // A fresh event with id 0 and command "fileChanged" is built for every listener.
            listener.actionPerformed(new ActionEvent(this, 0, "fileChanged"));       //NON-NLS
        }
    }

    private void setupListeners(){
        fBrowseButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                final MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
                // A new chooser per click, configured by the subclass hook before the start
                // directory is set.
                configure(chooser);

                if(fFile != null){
                    chooser.setCurrentDirectory(fFile);
                }

                // Dialogs centre on the explicit parent when one was given.
                final Component parent = FileSelector.this.fParent != null? FileSelector.this.fParent : FileSelector.this;
                if(fSaveMode){
                    chooser.showSaveDialog(parent);
                }else{
                    chooser.showOpenDialog(parent);
                }
                // Cancel or close leaves the current file and text unchanged.
                if(chooser.getState() != JFileChooser.APPROVE_OPTION){
                    return;
                }

                File selectedFile = chooser.getSelectedFile();

                if(selectedFile != null && fCheckExtension){

                    final String ext = FilenameUtils.getExtension(selectedFile.getName());

                    // With extension checking on, a name without an extension gets the first plain
                    // extension of the active filter, for example "report" with a csv filter
                    // becomes "report.csv".
                    if(ext.length() < 1){
                        final FilePatternFilter fileFilter = chooser.getFileFilter();
                        if(fileFilter instanceof FileExtensionFilter){
                            final List<String> exts = ((FileExtensionFilter)fileFilter).getPlainExtension();
                            selectedFile = new File(selectedFile.getAbsolutePath() + "." + exts.get(0)); //NON-NLS
                        }
                    }
                }

                // Goes through setFile, so the text field is updated, the typed flag is cleared
                // and listeners are notified if the file changed.
                setFile(selectedFile);
            }
        });


        // Every edit to the text field, whether insert, remove or attribute change, reparses the
        // file.
        fTextField.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(final DocumentEvent e) {
               updateFileFromTextField();
            }
            public void removeUpdate(final DocumentEvent e) {
                updateFileFromTextField();
            }
            public void changedUpdate(final DocumentEvent e) {
                updateFileFromTextField();
            }
        });
    }

    private void layoutControls(final JComponent textField, final JComponent browseButton){
       final GroupLayout layout = new GroupLayout(this);
       this.setLayout(layout);
       // The text field takes all spare width while the button keeps its preferred width; both
       // stretch to the full height.
       layout.setHorizontalGroup(layout.createSequentialGroup()
                                    .addComponent(textField, 0, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                                    .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
       layout.setVerticalGroup(layout.createParallelGroup()
                                  .addComponent(textField, 0, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                                  .addComponent(browseButton, 0, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE));
    }

    public void notifyInvalidExtension(){
        // Queued on the event dispatch thread, so this may be called from any thread and the
        // dialog appears afterwards.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new ErrorDialog(FileResources.getString(INVALID_EXTENSION_TITLE),
                                FileResources.getString(INVALID_EXTENSION_DESCRIPTION),
                                FileSelector.this).show();
            }});
    }
}
