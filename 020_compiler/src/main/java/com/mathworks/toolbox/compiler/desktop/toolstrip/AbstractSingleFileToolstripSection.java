/*
 * Toolstrip section built around a single file: a one-row list sits beside one button, which opens
 * a chooser when the fileset is empty and removes the file otherwise. The constructor wires a
 * DefaultAnalyzableFileset into the client's file analysis service and applies an optional
 * validator. It then builds the list, then the button, then lays both out. Adds and removals go
 * through the fileset's user-input calls, and the Delete key on the list also removes the file.
 * Subclasses supply the tooltips and the empty-list text.
 */
package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.deployment.desktop.UIListFileset;
import com.mathworks.deployment.filesetui.UIFilesetChangeListener;
import com.mathworks.deployment.model.DefaultAnalyzableFileset;
import com.mathworks.deployment.model.FilesetListRenderer;
import com.mathworks.deployment.model.FilesetValidator;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.FileChooser;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;
import com.mathworks.toolbox.compiler.model.DeploytoolFilesetValidator;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSList;
import com.mathworks.toolstrip.components.TSScrollPane;
import com.mathworks.toolstrip.components.VerticalAlignment;
import com.mathworks.toolstrip.sections.ColumnTSComponent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Section for entry which is a single file -- set list model, etc
 */
public abstract class AbstractSingleFileToolstripSection extends AbstractDeploytoolFilesetToolstripSection
                                                 implements UIFilesetChangeListener, UIListFileset
{
    /**
     * Toggles between add and remove; setUIForEmptyList and setUIForNonEmptyList set its icon and
     * tooltip.
     */
    private TSButton fAddButton;
    
    /**
     * Builds a DeploytoolFilesetValidator from the configuration and the client's message handler
     * and hands it to the full constructor.
     */
    public AbstractSingleFileToolstripSection(final DeploytoolToolstripClient client,
                                     final Configuration configuration,
                                     final FileSetInstance filesetInstance,
                                     final String id,
                                     final String title)
    {
        //create a default validator; some sections may need to pass in customized validators instead
        this(client, configuration, filesetInstance, id, title,
            new DeploytoolFilesetValidator(configuration, client.getMessageHandler(), false));
    }
    
    /**
     * Package-private, so only sections in this package can pass a custom validator; a null
     * validator skips the setValidator call.
     */
    AbstractSingleFileToolstripSection(final DeploytoolToolstripClient client,
            final Configuration configuration,
            final FileSetInstance filesetInstance,
            final String id,
            final String title,
            final FilesetValidator validator)
    {
        super(client, configuration, id, title);
        
        //add fileset to this entry
        setFileSet(new DefaultAnalyzableFileset(this, filesetInstance));
        // The fileset is registered for file analysis as soon as it is created, before the UI can
        // add any file.
        client.getFileAnalysisService().addAnalyzableFileset(getFileSet());
        if(validator != null)
            getFileSet().setValidator(validator);
        
        // Runs the superclass list setup, which also installs the app-name change listener.
        setUpToolstripFileList();
        fAddButton = new TSButton();
        fAddButton.addActionListener(new ActionListener()
        {
            // The button's role is decided by the fileset count at click time: a count of 0 opens
            // a chooser, and any other count removes the file.
            public void actionPerformed(ActionEvent actionEvent)
            {
                //add or remove, depending on status
                if(getFileSet().getCurrentCount() == 0)
                {
                    //no file exists, add one
                    File curDir = new File(NativeJava.getCurrentDirectory());
                    // The chooser starts in the current directory, and whether directories are
                    // allowed and which filters apply both come from the fileset definition.
                    FileChooser chooser = FileChooser.create(
                            getClient() ,
                            BuiltInResources.getString("dialog.title.addfiles"),
                            curDir,
                            getFileSet().getDefinition().allowsDirectories(),
                            getFileSet().getDefinition().getFilters());
                    // Single selection and no accept-all filter limit the pick to one file
                    // matching the definition's filters.
                    chooser.setMultiSelectionEnabled(false);
                    chooser.setAcceptAllFileFilterUsed(false);
                    File[] newFiles = chooser.showOpenDialog();
                    // Whatever the dialog returns is handed on; addFilesThroughUI ignores any
                    // result other than exactly one non-null file.
                    addFilesThroughUI(newFiles);
                }
                else
                {
                    //a file exists -- remove it
                    removeFileThroughUI();
                    fireChangeListeners();
                }
            }
        });
        // Subclasses may rename the button, as DatastoreFileToolstripSection does.
        fAddButton.setName("ts.add.remove.button");

        fAddButton.setMnemonic('A');
        // Must follow the button's creation, because both UI states set fAddButton's icon and
        // tooltip.
        setUIForContentsOfFileList();

        //label should be large enough for longer strings, but grow smaller if it can
        final TSScrollPane scrollPane = new TSScrollPane(getEntryPointList());
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        // Fixed at 150 by 24 before DPI scaling, with both scroll bars turned off.
        scrollPane.setPreferredSize(new Dimension(ResolutionUtils.scaleSize(150), ResolutionUtils.scaleSize(24)));

        // The list column comes first and the button column second, each centred vertically.
        add(new ColumnTSComponent (new TSComponent[]{scrollPane}).setVerticalAlignment(VerticalAlignment.CENTER));
        add(new ColumnTSComponent (new TSComponent[]{fAddButton}).setVerticalAlignment(VerticalAlignment.CENTER));

    }
    
    //this section does not allow user selection
    protected boolean allowSelection(){
    	return false;
    }

    public TSButton getButton(){
        return fAddButton;
    }
    
    /**
     * The list allows single selection, takes its tooltip from the subclass, and uses a
     * FilesetListRenderer given the subclass's empty-list text.
     */
    protected TSList createTargetSpecificToolstripFileList()
    {
        final ListModel model = getListModelListeningToChanges();
        final TSList list = new TSList(model);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setName("ts.exports.list");
        list.setToolTipText(getFileTooltip());
        list.setCellRenderer(new FilesetListRenderer(getEmptyFilesString()));

        //add key listener to remove if "DEL" is hit
        //note that this should be okay to do, since nothing else
        // is added to the list, just the one item
        list.addKeyListener(new KeyListener()
        {
            public void keyTyped(KeyEvent e)
            {
            }

            public void keyPressed(KeyEvent e)
            {
                // Delete removes the file whichever row has focus, since the list holds only the
                // one file.
                if(e.getKeyCode() == KeyEvent.VK_DELETE)
                    removeFileThroughUI();
            }

            public void keyReleased(KeyEvent e)
            {
            }
        });

        return list;
    }

    /*=================
     * Handling the GUI logic of the main panel
     ==================*/

    private void removeFileThroughUI()
    {
        // Guarding on emptiness keeps getMainFileInModel from calling next() on an empty iterator,
        // which would throw NoSuchElementException.
        if(!getFileSet().isEmpty())
        {
            //remove the single file held by the fileset
            final File inputFile = getMainFileInModel();
            getFileSet().removeUserInput(inputFile);
            fireChangeListeners();
        }
    }

    private File getMainFileInModel(){
        // Takes the first file the set's iterator gives; with a single file, that is the one the
        // section shows.
        return getFileSet().getFiles().iterator().next();
    }

    protected abstract String getRemoveTooltip();

    protected abstract String getAddTooltip();

    protected abstract String getFileTooltip();

    
    public void setUIForEmptyList()
    {
        fAddButton.setIcon(CompilerResourceUtils.TSADDENTRY);
        fAddButton.setToolTipText(getAddTooltip());
    }

    public void setUIForNonEmptyList()
    {
        fAddButton.setIcon(CompilerResourceUtils.TSREMOVEENTRY);
        fAddButton.setToolTipText(getRemoveTooltip());
    }

    /**
     * The work runs on the event dispatch thread. A null array, a null entry, or any length other
     * than one adds nothing. The chosen file is passed to addUserInput as a one-element set.
     */
    public void addFilesThroughUI(final File[] files)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable () {
            public void run() {

                if ((files != null) && (files.length == 1) && (files[0] != null))
                {
                    //add the chosen file to the fileset
                    final File newFile = files[0];
                    final Set<File> files = new HashSet<File>();
                    files.add(newFile);

                    getFileSet().addUserInput(files);
                }
            }
        });
    }


}
