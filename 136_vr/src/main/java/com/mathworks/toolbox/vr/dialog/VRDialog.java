/*
 * Parameter window for a Simulink virtual-reality source or sink block. It lays out world-file,
 * output, description, sample-time and VRML-tree controls, and relays user actions to the MATLAB
 * function vrmfunc, passing the block handle in every call. Clicks reach actionPerformed by their
 * action command, and most become fire-and-forget feval calls. A world change instead uses an
 * asynchronous feval whose reply returns through completed and is shown by setWorldParameters or
 * setNoWorldMessage. Public setters queue their Swing changes on the event thread with
 * invokeLater, so they take effect in call order, while fWorldValid, fWorldChain and fFieldList
 * are shared between those setters and setEnableStatus.
 */
package com.mathworks.toolbox.vr.dialog;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

public class VRDialog extends MJFrame implements ActionListener, CompletionObserver
{
    /**
     * Status codes for setEnableStatus: DISABLED turns off every control it touches, ENABLED turns
     * them all on, and SIMULATING keeps only View, Edit, description, the two type toggles and
     * Apply active.
     */
    public final static int ENABLESTATUS_DISABLED  = 0;
    public final static int ENABLESTATUS_ENABLED   = 1;
    public final static int ENABLESTATUS_SIMULATING = 2;

    /**
     * One MATLAB connection shared by every dialog instance; all vrmfunc calls go through it.
     */
    private static Matlab sMatlab = new Matlab();

    /**
     * Block handle boxed once so it can be placed directly in each vrmfunc argument array.
     */
    private Double         fBlockHandle;

    /**
     * Directory used as the chooser's start and for making names relative; null until
     * setBlockParameters runs, after which it always ends in the platform separator.
     */
    private String fBasePath;

    /**
     * Chain and field list of the tree last built. setWorldParameters compares against them to
     * skip rebuilding an unchanged tree, and setNoWorldMessage clears the chain so the next valid
     * world is rebuilt.
     */
    private String fWorldChain       = ""; // the chain of chars describing the current world
    /**
     * Set at once on the calling thread by setWorldValid and read on the event thread by
     * setEnableStatus to gate View and Reload.
     */
    private boolean         fWorldValid       = false;
    private String fFieldList        = ""; // the list of fields with setable attribute
    private String fNoWorldMessage   = "No world filename specified.";

    private MJTextField   fWorldFileName = new MJTextField();
    private MJFileChooser fWorldFileChooser = new MJFileChooser();
    /**
     * Each button's label is also its action command, dispatched in actionPerformed. The Edit
     * button keeps the command Edit even while setWorldValid relabels it New, because VRButton set
     * the command explicitly.
     */
    private VRButton      fBrowseButton = new VRButton("Browse", this);
    private VRButton      fViewButton   = new VRButton("View", this);
    private VRButton      fEditButton   = new VRButton("Edit", this);
    private VRButton      fReloadButton = new VRButton("Reload", this);
    private MJCheckBox    fAutoView     = new MJCheckBox("Open VRML Viewer automatically");
    private MJCheckBox    fRemoteView   = new MJCheckBox("Allow viewing from the Internet");
    private MJTextField   fDescription  = new MJTextField();
    private MJTextField   fSampleTime   = new MJTextField();
    private MJCheckBox    fShowNodeTypes = new MJCheckBox("Show node types", true);
    private MJCheckBox    fShowFieldTypes = new MJCheckBox("Show field types", true);
    private VRTree        fVrmlTree    = new VRTree();
    private VRButton      fOkButton     = new VRButton("OK", this);
    private VRButton      fCancelButton = new VRButton("Cancel", this);
    private VRButton      fHelpButton   = new VRButton("Help", this);
    private VRButton      fApplyButton  = new VRButton("Apply", this);

    /**
     * Routes the title-bar close to closeWindow, so closing that way behaves like Cancel: the
     * frame is hidden and MATLAB is told.
     */
    private static class VRDialogWindowListener extends WindowAdapter
    {
        private final VRDialog dialog;

        private VRDialogWindowListener(final VRDialog aDialog)
        {
            dialog = aDialog;
        }

        public void windowClosing(WindowEvent aWindowEvent)
        {
            dialog.closeWindow();
        }
    }

    /**
     * Strips the base directory so the block stores a relative name. Before setBlockParameters
     * has set fBasePath, the name is returned unchanged. On Windows, base "C:\Models\" and full
     * "c:\models\w.wrl" give "w.wrl".
     */
    private String makePathRelative(String aFullName)
    {
        // check if we need case-insensitive name comparisons.
        // this heuristic uses back-slash as a pathname delimiter
        // and is not necessarily true for a path spec.
        //
        boolean caseInsensitive = File.separatorChar=='\\';
        if (fBasePath == null)
            return aFullName;
        String basePath = caseInsensitive ? fBasePath.toLowerCase() : fBasePath;
        String fullName = caseInsensitive ? aFullName.toLowerCase() : aFullName;

        // The strict length check keeps a name equal to the base from becoming empty. The
        // substring is cut from the original name, so the result keeps its case.
        if (fullName.length()>basePath.length() && fullName.startsWith(basePath)) {
            return aFullName.substring(basePath.length());
        } else {
            return aFullName;
        }
    }

    /**
     * Fire-and-forget call of vrmfunc with "Fn" plus the command and the handle; for example,
     * Reload becomes FnReload.
     */
    private void notifyMATLAB(String aFn)
    {
        Object[] args = new Object[2];
        args[0] = new StringBuffer().append("Fn").append(aFn).toString();
        args[1] = fBlockHandle;
        sMatlab.fevalNoOutput("vrmfunc", args);
    }

    /**
     * Only hides the frame, so the same instance and its field values remain for a later
     * showDialog(true).
     */
    private void closeWindow()
    {
        setVisible(false);
        notifyMATLAB("DialogClosing");
    }

    /**
     * Argument positions are fixed and must match what vrmfunc reads. Sample time goes as unparsed
     * text, and no result is awaited.
     */
    private void applyChanges()
    {
        Object[] args = new Object[8];
        args[0] = "FnApply";
        args[1] = fBlockHandle;
        args[2] = fWorldFileName.getText();
        args[3] = fDescription.getText();
        args[4] = fVrmlTree.getCheckedFields();
        args[5] = new Boolean(fAutoView.isSelected());
        args[6] = new Boolean(fRemoteView.isSelected());
        args[7] = fSampleTime.getText();
        sMatlab.fevalNoOutput("vrmfunc", args);
    }

    /**
     * Asks vrmfunc for one output about the typed world name. Passing this as the observer makes
     * the reply arrive later in completed, which then updates the tree.
     */
    private void worldChanged()
    {
        Object[] args = new Object[3];
        args[0] = "FnDialogWorld";
        args[1] = fBlockHandle;
        args[2] = fWorldFileName.getText();
        sMatlab.feval("vrmfunc", args, 1, this);
    }

    /**
     * Stores validity at once for setEnableStatus but queues the button changes. An invalid world
     * disables View and Reload and relabels Edit as New.
     */
    private void setWorldValid(final boolean aWorldValid)
    {
        fWorldValid = aWorldValid;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                fViewButton.setEnabled(aWorldValid);
                fEditButton.setText(aWorldValid ? "Edit" : "New");
                fReloadButton.setEnabled(aWorldValid);
            }
        });
    }


    /**
     * Builds the whole window once. isSource only switches the caption and description text, so
     * source and sink dialogs share the same controls.
     */
    public VRDialog(double blockHandle, boolean isSource)
    {
        String caption = isSource ? "VR Source" : "VR Sink";
        String description1;
        String description2;

        // set the dialog caption
        setTitle(new StringBuffer().append("Parameters: ").append(caption).toString());

        // store block's handle
        fBlockHandle = new Double(blockHandle);


        Container content = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        content.setLayout(layout);
        // One constraints object is reused for every child. GridBagLayout.setConstraints stores a
        // copy, so each block must reset every field it relies on, and fields left unset, such as
        // insets, carry over.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);  // top, left, bottom, right

        if (isSource) {
            description1 = " Reads Simulink values from virtual world node fields. Fields to be read are marked by";
            description2 = " checkboxes in the tree view. Every marked field corresponds to an output port of the block.";
        } else {
            description1 = " Writes Simulink values to virtual world node fields. Fields to be written are marked by";
            description2 = " checkboxes in the tree view. Every marked field corresponds to an input port of the block.";
        }

        VRGroupBox description = new VRGroupBox(caption, new GridLayout(2,1));
        description.add(new MJLabel(description1));
        description.add(new MJLabel(description2));
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weighty = 0.0f;
        c.weightx = 0.0f;
        layout.setConstraints(description, c);
        content.add(description);

        
        // World properties

        // main panel for the left side
        VRGroupBox groupBoxLeft = new VRGroupBox("World properties", 
                                                 new MGridLayout(4, 1, 5, 5, 131072));

        // panel containing the filename of the VRML file
        VRGroupBox filePanel = new VRGroupBox("Source file", 
                                              new MGridLayout(2, 1, 5, 5, 131072));

        // panel containing the filename of the VRML file and the browse button
        GridBagLayout fpLayout = new GridBagLayout();
        MJPanel fpPanel = new MJPanel(fpLayout);
        // Fixes the preferred width at 180 pixels while keeping the field's natural height;
        // pressing Enter in the field fires WorldChanged.
        fWorldFileName.setPreferredSize(new Dimension(180, (int)fWorldFileName.getPreferredSize().getHeight()));
        fWorldFileName.setActionCommand("WorldChanged");
        fWorldFileName.addActionListener(this);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.gridwidth = 1;
        c.weighty = 1.0f;
        c.weightx = 1.0f;
        fpLayout.setConstraints(fWorldFileName, c);
        fpPanel.add(fWorldFileName);

        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weighty = 0.0f;
        c.weightx = 0.0f;
        fpLayout.setConstraints(fBrowseButton, c);
        fpPanel.add(fBrowseButton);
        filePanel.add(fpPanel);

        // panel with the view, edit and reload buttons
        MJPanel buttonPanel = new MJPanel(new GridLayout(1, 3, 10, 0));
        buttonPanel.add(fViewButton);
        buttonPanel.add(fEditButton);
        buttonPanel.add(fReloadButton);
        filePanel.add(buttonPanel);

        groupBoxLeft.add(filePanel);


        // panel containing AutoViewVRML and RemoteViewVRML
        GridBagLayout outLayout = new GridBagLayout();
        VRGroupBox outPanel = new VRGroupBox("Output", outLayout);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weighty = 1.0f;
        c.weightx = 1.0f;
        outLayout.setConstraints(fAutoView, c);
        outPanel.add(fAutoView);
        c.gridheight = GridBagConstraints.REMAINDER;
        outLayout.setConstraints(fRemoteView, c);
        outPanel.add(fRemoteView);
        groupBoxLeft.add(outPanel);
    
        // display the description of the world file
        groupBoxLeft.add(new MJLabel("Description:"));
        groupBoxLeft.add(fDescription);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weighty = 0.0f;
        c.weightx = 0.0f;
        layout.setConstraints(groupBoxLeft, c);
        content.add(groupBoxLeft);

        // Tree view of VRML nodes and fields
        GridBagLayout treeLayout = new GridBagLayout();
        VRGroupBox treePanel = new VRGroupBox("VRML Tree", treeLayout);

        // Output Node and Field type control
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weighty = 0.0f;
        c.weightx = 0.0f;
        treeLayout.setConstraints(fShowNodeTypes, c);
        treePanel.add(fShowNodeTypes);
        fShowNodeTypes.setActionCommand("ShowNodeTypes");
        fShowNodeTypes.addActionListener(this);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weighty = 0.0f;
        c.weightx = 0.0f;
        treeLayout.setConstraints(fShowFieldTypes, c);
        treePanel.add(fShowFieldTypes);
        fShowFieldTypes.setActionCommand("ShowFieldTypes");
        fShowFieldTypes.addActionListener(this);

        // Put Tree into a Scrollpane
        MJScrollPane scrollPane = new MJScrollPane(fVrmlTree);
        scrollPane.setPreferredSize(new Dimension(340, 300));
        c.anchor = GridBagConstraints.SOUTH;
        c.fill = GridBagConstraints.BOTH;
        c.gridheight = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weighty = 1.0f;
        c.weightx = 1.0f;
        treeLayout.setConstraints(scrollPane, c);
        treePanel.add(scrollPane);
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.BOTH;
        // Height 2 lets the tree panel span the rows of both the world group and the
        // block-properties panel, and its weights give it all extra space when the window is
        // resized.
        c.gridheight = 2;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weighty = 1.0f;
        c.weightx = 1.0f;
        layout.setConstraints(treePanel, c);
        content.add(treePanel);


        // button panel on bottom
        MJPanel bottomButtonPanel = new MJPanel(new GridLayout(1, 4, 10, 0));
        bottomButtonPanel.add(fOkButton);
        bottomButtonPanel.add(fCancelButton);
        bottomButtonPanel.add(fHelpButton);
        bottomButtonPanel.add(fApplyButton);
        c.anchor = GridBagConstraints.SOUTHEAST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.weighty = 0.0f;
        c.weightx = 0.0f;
        layout.setConstraints(bottomButtonPanel, c);
        content.add(bottomButtonPanel);

        // SampleTime parameter
        VRGroupBox blockPanel = new VRGroupBox("Block properties", new MGridLayout(2, 1, 5, 5, 131072));
        blockPanel.add(new MJLabel("Sample time (-1 for inherit):"));
        blockPanel.add(fSampleTime);
        c.anchor = GridBagConstraints.SOUTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        // The explicit cell, column 0 and row 2, puts block properties beneath the world group and
        // beside the two-row tree panel.
        c.gridx = 0;
        c.gridy = 2;
        c.weighty = 0.0f;
        c.weightx = 0.0f;
        layout.setConstraints(blockPanel, c);
        content.add(blockPanel);

        // pack sizes the frame from the preferred sizes set above, including the 340x300 tree
        // viewport.
        addWindowListener(new VRDialogWindowListener(this));
        pack();
    }

    /**
     * Records the base path synchronously so Browse and makePathRelative can use it at once, then
     * queues the control updates. basePath must be non-null; for example, models becomes models/
     * on a slash-separated system.
     */
    public void setBlockParameters(String filename, 
                                   String basePath, 
                                   String sampletime, 
                                   boolean autoview)
    {
        fBasePath = basePath;

        if (!fBasePath.endsWith(File.separator))
            fBasePath = new StringBuffer().append(fBasePath).append(File.separator).toString();

        
        // running on the Swing GUI thread to allow better UI synchronization
        SwingUtilities.invokeLater(new Runnable() 
        {
            public void run() 
            {
                fWorldFileName.setText(filename);
                fSampleTime.setText(sampletime);
                fAutoView.setSelected(autoview);
            }
        });
    }

    /**
     * The chain's first string becomes the description, and the same iterator, now past that
     * string, feeds buildTree. The tree is rebuilt only when the chain or field list differs from
     * the cached values, which keeps the user's checkbox toggles when an identical world is
     * reported again. setWorldValid(true) is queued after this runnable, so its button changes
     * follow.
     */
    public void setWorldParameters(final String chain, final String fieldlist, final boolean remoteview)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                VRWorldStringIterator it = new VRWorldStringIterator(chain);
                fDescription.setText(it.getString());
                fRemoteView.setSelected(remoteview);
                if ((fWorldChain.compareTo(chain) != 0) || (fFieldList.compareTo(fieldlist) != 0))
                {
                    fVrmlTree.buildTree(it, fieldlist);
                    fWorldChain = chain;
                    fFieldList = fieldlist;
                }
            }
        });
        setWorldValid(true);
    }

    /**
     * Replaces the tree with a message built from a fixed chain that embeds msg. It empties the
     * cached chain so that any non-empty world chain later triggers a rebuild, and it leaves the
     * cached field list as it was.
     */
    public void setNoWorldMessage(final String msg)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                VRWorldStringIterator it = new VRWorldStringIterator(new StringBuffer().append("NNo world loaded##F").append(msg).append("##X##").toString());
                fVrmlTree.buildTree(it, "");
                fWorldChain = "";
            }
        });
        setWorldValid(false);
    }

    public void setEnableStatus(final int status)
    {
        // running on the Swing GUI thread to allow better UI sync
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Status 1 makes both flags true, status 2 only simulating, and 0 or any other
                // value makes both false; View and Reload also need a valid world.
                final boolean enabled = status == ENABLESTATUS_ENABLED;
                final boolean simulating = enabled || (status == ENABLESTATUS_SIMULATING);
        
                fWorldFileName.setEnabled(enabled);
                fBrowseButton.setEnabled(enabled);
                fViewButton.setEnabled(fWorldValid & simulating);
                fEditButton.setEnabled(simulating);
                fReloadButton.setEnabled(fWorldValid & enabled);
                fAutoView.setEnabled(enabled);
                fRemoteView.setEnabled(enabled);
                fDescription.setEnabled(simulating);
                fSampleTime.setEnabled(enabled);
                fShowNodeTypes.setEnabled(simulating);
                fShowFieldTypes.setEnabled(simulating);
                fVrmlTree.setEnabled(enabled);
                fApplyButton.setEnabled(simulating);
            }
        });
    }

    /**
     * Sets the description.
     */
    public void setDescription(final String string)
    {
        // running on the Swing GUI thread to allow better UI sync
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                fDescription.setText(string);
            }
        });
    }

    /**
     * Schedules a setVisible() call on the Swing GUI thread 
     */
    public void showDialog(final boolean value)
    {
        // running on the Swing GUI thread to allow better UI sync
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                setVisible(value);
            }
        });
    }

    /**
     * Runs on the event thread for every button, both type checkboxes and Enter in the world
     * field, dispatching on the action command text.
     */
    public void actionPerformed(ActionEvent aActionEvent)
    {   
        // no UI sync. necessary because all actions are on the Swing GUI thread
        String cmd = aActionEvent.getActionCommand();

        if (cmd.compareTo("Browse") == 0) {
            // open browse dialog
            if (fBasePath!=null)
                fWorldFileChooser.setCurrentDirectory(new File(fBasePath));

            // Cancelling the chooser leaves the name unchanged and sends nothing to MATLAB.
            if (fWorldFileChooser.showOpenDialog(this) !=JFileChooser.APPROVE_OPTION)
                return;

            // Stores the chosen file relative to the base when it lies under it, then asks MATLAB
            // to check it, as Enter in the field would.
            fWorldFileName.setText(makePathRelative(fWorldFileChooser.getSelectedFile().getAbsolutePath()));
            worldChanged();
        }
        else if (cmd.compareTo("View") == 0 || cmd.compareTo("Edit") == 0 ||
                 cmd.compareTo("Help") == 0 || cmd.compareTo("Reload") == 0)
        {
            // Forwarded as FnView, FnEdit, FnHelp or FnReload; the Edit button sends Edit even
            // while it is labelled New.
            notifyMATLAB(cmd);
        } 
        else if (cmd.compareTo("ShowNodeTypes") == 0)
            fVrmlTree.setShowNodeTypes(fShowNodeTypes.isSelected());
        else if (cmd.compareTo("ShowFieldTypes") == 0)
            fVrmlTree.setShowFieldTypes(fShowFieldTypes.isSelected());
        else if (cmd.compareTo("OK") == 0) {
            // sync changes then close window
            if (fApplyButton.isEnabled())
                applyChanges();

            // OK applies first only while Apply is enabled, which is in the enabled or simulating
            // states; in the disabled state it just closes.
            closeWindow();
        }
        else if (cmd.compareTo("Cancel") == 0) {
            // discard changes and close window
            closeWindow();
        }
        else if (cmd.compareTo("Apply") == 0) {
            // sync changes 
            applyChanges();
        }
        else if (cmd.compareTo("WorldChanged") == 0) {
            // sync changes 
            worldChanged();
        }
    }

    /**
     * Called when the callback to matlab completes. Performs one of the following
     * depending on whether or not the world is valid and readable.
     *
     * <OL>
     * <LI>If the world is valid then the world is set for the user to navigate.</LI>
     * <LI>If the world is not valid then the no world message is set.</LI>
     * </OL>
     *
     * @param  aCompletionID not used.
     * @param  aReturnVal    an Array of objects with the following structure:
     *                       
     *                       <OL>
     *                       <LI>Index 0 - Boolean denoting if the given world is valid, true - valid, false not valid, cannot be read or created.</LI>
     *                       <LI>Index 1 - String with the world information either the chain, or the message to display if the world is not valid.</LI>
     *                       <LI>Index 2 - Boolean remote view flag (used only when the world is valid).</LI>
     *                       </OL>
     *
     */
    public void completed(final int aCompletionID, final Object aReturnVal)
    {
        // Expects a three-element array of Boolean, String and Boolean; any other shape fails with
        // a cast or index exception. The remote-view flag is read even for an invalid world, so
        // index 2 must exist then too.
        Object[] returnVal = (Object[]) aReturnVal;

        boolean worldValid = ((Boolean) returnVal[0]).booleanValue();
        String  outputStr = (String) returnVal[1];
        boolean remoteView = ((Boolean) returnVal[2]).booleanValue();

        if (worldValid) {
            // Reuses the field list of the last built tree. If MATLAB returns the same chain, the
            // tree and its current checks are kept; a different chain is rebuilt with the old
            // list.
            setWorldParameters(outputStr, fFieldList, remoteView);
        } else {
            setNoWorldMessage(outputStr);
        }
    }
}
