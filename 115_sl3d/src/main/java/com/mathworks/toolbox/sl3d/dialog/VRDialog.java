/*
 * Implements the Swing parameters window for one Simulink virtual-reality block, which is a sink,
 * a to-video block or a source, and keeps its state in step with MATLAB. Edits to text fields,
 * check boxes and the tree mark the dialog as having unapplied changes, which enables Apply. OK,
 * Apply, View, Edit, Help, Reload and Setup are forwarded to MATLAB through feval calls. A change
 * of world file name starts an asynchronous MATLAB query. Its answer arrives in completed, which
 * refills the tree and then runs any OK or Apply the user clicked while the query was pending.
 * Updates from MATLAB arrive through the public setters and are queued onto the event dispatch
 * thread.
 */
package com.mathworks.toolbox.sl3d.dialog;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.sl3d.icons.SL3DIcon;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VRDialog extends MJFrame implements ActionListener, DocumentListener, FocusListener, CompletionObserver {

   // Resource bundle

   private ResourceBundle fResSimulinkBlocks = XMLMessageSystem.getBundle("Simulink:blocks");
   
   // Static variables

   public final static int
      BLOCKTYPE_SINK       = 0,
      BLOCKTYPE_TOVIDEO    = 1,
      BLOCKTYPE_SOURCE     = 2;
   
   /**
    * Values accepted by setEnableStatus. Any value other than ENABLED or SIMULATING disables the
    * editable controls as DISABLED does.
    */
   public final static int
      ENABLESTATUS_DISABLED   = 0,
      ENABLESTATUS_ENABLED    = 1,
      ENABLESTATUS_SIMULATING = 2;

   /**
    * One MATLAB bridge shared by every dialog instance. All calls to MATLAB from this class go
    * through it.
    */
   private static MatlabMCR
      sMatlab = new MatlabMCR();

   // Instance variables

   private Double
      fBlockHandle;

   /**
    * fBasePath is null until setBlockParameters runs, and it then ends with a separator.
    * fWorldFileNameActive holds the last world name sent to MATLAB, so a repeated name causes no
    * new query. fWorldChain and fFieldList cache the world strings used for the last tree build.
    */
   private String
      fBasePath,
      fWorldFileNameActive = "",
      fWorldChain = "",
      fFieldList = "",
      fNoWorldMessage = "No world filename specified.";

   /**
    * fWorldValid drives the View, Edit/New and Reload buttons. fSrc is true for source blocks.
    * fHabrDub holds the constructor's license check result and selects the path applyChanges
    * takes. worldChangeInProgress is true between a world query being sent and its answer being
    * handled in completed.
    */
   private boolean
      fWorldValid = false,
      fSrc = false,
      fHabrDub = false,
      fUnappliedChanges = false,
      worldChangeInProgress = false;

   /**
    * A button action that was requested while a world query was pending and is replayed in
    * completed.
    */
   private enum ScheduledAction {NO_ACTION, OK_ACTION, APPLY_ACTION};
   
   /**
    * Written by actionPerformed and read and reset by completed. Both run on the event dispatch
    * thread.
    */
   private ScheduledAction scheduledAction = ScheduledAction.NO_ACTION;
   
   // Private member structures

   private MJTextField
      fWorldFileName = new MJTextField();
      
   /**
    * Reused for every Browse, so a second Browse starts where the chooser was left unless
    * fBasePath resets the directory.
    */
   private MJFileChooserPerPlatform
      fWorldFileChooser = new MJFileChooserPerPlatform();

   /**
    * Each button's first argument is also the action command that actionPerformed dispatches on,
    * for example "Browse". The Edit button's label switches between "Edit" and "New" in
    * setWorldValid.
    */
   private VRButton
      fBrowseButton  = new VRButton("Browse",  this),
      fViewButton    = new VRButton("View",    this),
      fEditButton    = new VRButton("Edit",    this),
      fReloadButton  = new VRButton("Reload",  this);

   /**
    * Both send "nontunableParamChanged" when toggled by the user.
    */
   private MJCheckBox
      fAutoView = new MJCheckBox("Open VRML Viewer automatically"),
      fRemoteView = new MJCheckBox("Allow viewing from the Internet");

   private MJTextField
      fDescription = new MJTextField(),
      fSampleTime = new MJTextField();

   /**
    * fShowVideoPort is placed only in sink and to-video dialogs, and fAllowVariableSize only in
    * source dialogs.
    */
   private MJCheckBox
      fShowVideoPort = new MJCheckBox("Show video output port"),
      fAllowVariableSize = new MJCheckBox("Allow variable-size output signals");
   
   /**
    * Both start checked and switch the tree's type display without a MATLAB call.
    */
   private MJCheckBox
      fShowNodeTypes = new MJCheckBox("Show node types", true),
      fShowFieldTypes = new MJCheckBox("Show field types", true);

   /**
    * Created in the constructor with this dialog as its owner. Its checked fields are sent on
    * Apply.
    */
   private VRTree
      fVrmlTree = null;

   private MJTextField
   	fVideoDimensions = new MJTextField();
   
   /**
    * The first four take localized labels from the Simulink blocks bundle but keep English action
    * commands, so actionPerformed does not depend on the locale.
    */
   private VRButton
      fOkButton      = new VRButton("OK",
                                    fResSimulinkBlocks.getString("OKButton"),
                                    this),
      fCancelButton  = new VRButton("Cancel",
                                    fResSimulinkBlocks.getString("CancelButton"),
                                    this),
      fHelpButton    = new VRButton("Help",
                                    fResSimulinkBlocks.getString("HelpButton"),
                                    this),
      fApplyButton   = new VRButton("Apply",
                                    fResSimulinkBlocks.getString("ApplyButton"),
                                    this),
      fSetupVideo    = new VRButton("SetupVideo", this);

   // Private member classes

   private class VRDialogWindowListener extends WindowAdapter {

      /**
       * Closing from the title bar behaves like Cancel: MATLAB is asked to close the dialog, and
       * pending changes are not applied.
       */
      public void windowClosing(WindowEvent e) {
         closeWindow();
      }

   }

   // Utility methods

   private String makePathRelative(String filename) {

      // Account for Windows file systems being case-insensitive

      if (fBasePath == null) {
         // Before setBlockParameters has supplied a base path, names are kept absolute.
         return filename;
      }

      // Only a backslash separator switches to case-insensitive comparison. On other platforms the
      // prefix must match exactly.
      boolean lMakeCaseInsensitive = File.separatorChar == '\\';

      String lCompareBasePath = lMakeCaseInsensitive ? fBasePath.toLowerCase() : fBasePath;
      String lCompareName = lMakeCaseInsensitive ? filename.toLowerCase() : filename;

      // If basePath is longer than the world filename,
      // basePath can't possibly be contained in the world filename.

      if (lCompareName.length() > lCompareBasePath.length() 
          && lCompareName.startsWith(lCompareBasePath)) {
         // The length is taken from the lowercased base, which is the same length as fBasePath.
         // For example, base "C:\Models\" and file "C:\models\a\w.wrl" on Windows give "a\w.wrl".
         // A file name equal to the base is returned unchanged because of the strict length test.
         return filename.substring(lCompareBasePath.length());
      } else {
         return filename;
      }

   }

   // Private methods

   private void notifyMATLAB(String action) {

      // The action is prefixed with "Fn". For example, "View" calls vrmfunc("FnView", handle). No
      // result is awaited.
      Object[] lArgs = {"Fn" + action, fBlockHandle};
      sMatlab.fevalNoOutput("vrmfunc", lArgs);

   }

   /**
    * Close the Simulink properties dialog by sending a DialogClose message to
    * MATLAB.
    */
   private void closeWindow() {
      notifyMATLAB("DialogClose");
   }

   /**
    * With fHabrDub set, every block value is sent directly to vrmfunc. The video dimensions are
    * replaced by "[]" when the video port box is unchecked. Without it, an application-dependent
    * MATLAB callback is invoked instead. Neither path clears fUnappliedChanges here. fVrmlTree
    * must already be built for the first path.
    */
   private void applyChanges() {
      if (fHabrDub) {
         Object[] lArgs =
            {"FnApply",
             fBlockHandle,
             fWorldFileName.getText(),
             fDescription.getText(),
             fVrmlTree.getCheckedFields(),
             new Boolean(fAutoView.isSelected()),
             new Boolean(fRemoteView.isSelected()),
             fSampleTime.getText(),
             fShowVideoPort.isSelected() ? fVideoDimensions.getText() : "[]",
             new Boolean(fAllowVariableSize.isSelected())};
         sMatlab.fevalNoOutput("vrmfunc", lArgs);
      } else {
         Object[] lArgs =
            new Object[] {"blockParamsCallback"};
         sMatlab.fevalNoOutput("vr.appdependent", lArgs);
      }
   }

   /**
    * Used by Enter, focus loss and Browse, so the same name typed again is not re-queried. The
    * query uses feval with this as the CompletionObserver, so its answer comes back through
    * completed.
    */
   private void worldChanged() {
      if (!fWorldFileNameActive.equals(fWorldFileName.getText())) {

         // Flag that a world name change is currently being processed
         
         worldChangeInProgress = true;
         
         fWorldFileNameActive = fWorldFileName.getText();
         
         setUnappliedChanges(true);

         Object[] lArgs = {"FnDialogWorld", fBlockHandle, fWorldFileName.getText()};
         
         sMatlab.feval("vrmfunc", lArgs, 1, this);
      }
   }
   
   /**
    * For a valid world, View and Reload are enabled and the edit button reads "Edit". Otherwise
    * they are disabled and it reads "New". These settings are not combined with the current enable
    * status.
    */
   private void setWorldValid(boolean pValue) {
      
      fWorldValid = pValue;
      fViewButton.setEnabled(fWorldValid);
      fEditButton.setText(fWorldValid ? "Edit" : "New");
      fReloadButton.setEnabled(fWorldValid);
      
   }

   // Public methods

   public VRDialog(double pBlockHandle, int blocktype) {

      // Built first because it is named and placed in the layout below.
      fVrmlTree = new VRTree(this);

      // blocktype indexes lBlockType, so values outside 0 to 2 throw
      // ArrayIndexOutOfBoundsException.
      fSrc = (blocktype == BLOCKTYPE_SOURCE);

      String lBlockType[] = {"VR Sink", "VR To Video", "VR Source"};

      // Set component names

      setName(lBlockType[blocktype] + "_" + "VRDialog");

      // Each component name gets the block-type prefix, for example "VR Sink_WorldFileName", which
      // keeps the names of different block dialogs distinct.
      fWorldFileName.setName(lBlockType[blocktype] + "_" + "WorldFileName");
      fAutoView.setName(lBlockType[blocktype] + "_" + "AutoView");
      fRemoteView.setName(lBlockType[blocktype] + "_" + "RemoteView");
      fDescription.setName(lBlockType[blocktype] + "_" + "WorldDesc");
      fSampleTime.setName(lBlockType[blocktype] + "_" + "SampleTime");
      fShowVideoPort.setName(lBlockType[blocktype] + "_" + "ShowVideoPort");
      fVideoDimensions.setName(lBlockType[blocktype] + "_" + "VideoDimensions");
      fSetupVideo.setName(lBlockType[blocktype] + "_" + "SetupVideo");
      fAllowVariableSize.setName(lBlockType[blocktype] + "_" + "AllowVariableSize");
      fShowNodeTypes.setName(lBlockType[blocktype] + "_" + "ShowNodeTypes");
      fShowFieldTypes.setName(lBlockType[blocktype] + "_" + "ShowFieldTypes");
      fVrmlTree.setName(lBlockType[blocktype] + "_" + "VRTree");

      // Run a license check. Any exceptions happening here are ignored.

      StringBuilder lCeleer = new StringBuilder("Ze~xym`S^im`exuSXcc`nct");

      // Decode the license feature name

      for (int i = 0; i < lCeleer.length(); i++) {
         // Each character is XORed with the same constant to build the feature name passed to the
         // license check.
         lCeleer.setCharAt(i, (char)(lCeleer.charAt(i) ^ 0x0c));
      }

	  try {
         // If the call throws, returns an unexpected type or returns an empty array, the catch
         // leaves fHabrDub false.
         boolean[] lHabrDub = (boolean[])Matlab.mtSendLicenseCheck(new String[] {lCeleer.toString()});
         fHabrDub = lHabrDub[0];
      } catch (Exception e) {}

      // Initialise dialog properties

      setTitle("Parameters: " + lBlockType[blocktype]);

      // Boxed once and then passed as the block argument in every MATLAB call.
      fBlockHandle = new Double(pBlockHandle);

      Container lContent = getContentPane();

      GridBagLayout lBagLayout = new GridBagLayout();

      lContent.setLayout(lBagLayout);

      GridBagConstraints lConstraints = new GridBagConstraints();

      lConstraints.insets = new Insets(5, 5, 5, 5);

      String lInfoText1;
      String lInfoText2;

      if (fSrc) {
         lInfoText1 = " Reads Simulink values from virtual world node fields. Fields to be read are marked by";
         lInfoText2 = " checkboxes in the tree view. Every marked field corresponds to an output port of the block.";
      } else {
         lInfoText1 = " Writes Simulink values to virtual world node fields. Fields to be written are marked by";
         lInfoText2 = " checkboxes in the tree view. Every marked field corresponds to an input port of the block.";
      }
      
      // Info on top of dialog

      VRGroupBox lInfoBox = new VRGroupBox(lBlockType[blocktype], new GridLayout(2, 1));

      lInfoBox.add(new MJLabel(lInfoText1));
      lInfoBox.add(new MJLabel(lInfoText2));

      lConstraints.anchor = GridBagConstraints.NORTHWEST;
      lConstraints.fill = GridBagConstraints.HORIZONTAL;
      lConstraints.gridheight = 1;
      lConstraints.gridwidth = GridBagConstraints.REMAINDER;
      lConstraints.weighty = 0.0;
      lConstraints.weightx = 0.0;

      lBagLayout.setConstraints(lInfoBox, lConstraints);
      lContent.add(lInfoBox);

      // Left box (World properties)

      VRGroupBox lButtonBox =
         new VRGroupBox("World properties",
                        new MGridLayout(4, 1, 5, 5, 131072));

      // Source file

      VRGroupBox lLeftFlowBox = new VRGroupBox("Source file",
                                               new MGridLayout(2, 1, 5, 5, 131072));

      //
      // nested panel for browse field and button

      GridBagLayout lSubLayout = new GridBagLayout();

      MJPanel lSubPanel = new MJPanel(lSubLayout);

      // Fixes the preferred width at 180 pixels and keeps the field's natural height.
      fWorldFileName.setPreferredSize(new Dimension(180, (int)fWorldFileName.getPreferredSize().getHeight()));

      // Pressing Enter in the file name field triggers worldChanged through actionPerformed.
      fWorldFileName.setActionCommand("WorldChanged");
      fWorldFileName.addActionListener(this);

      // Offers a filter for files with the wrl extension in the Browse dialog.
      fWorldFileChooser.addChoosableFileFilter(new FileExtensionFilter("VRML Files", "wrl", true));

      lConstraints.anchor = GridBagConstraints.WEST;
      lConstraints.fill = GridBagConstraints.HORIZONTAL;
      lConstraints.gridheight = GridBagConstraints.REMAINDER;
      lConstraints.gridwidth = 1;
      lConstraints.weighty = 1.0;
      lConstraints.weightx = 1.0;

      lSubLayout.setConstraints(fWorldFileName, lConstraints);

      lSubPanel.add(fWorldFileName);

      lConstraints.anchor = GridBagConstraints.EAST;
      lConstraints.fill = GridBagConstraints.NONE;
      lConstraints.gridheight = GridBagConstraints.REMAINDER;
      lConstraints.gridwidth = GridBagConstraints.REMAINDER;
      lConstraints.weighty = 0.0;
      lConstraints.weightx = 0.0;

      lSubLayout.setConstraints(fBrowseButton, lConstraints);

      lSubPanel.add(fBrowseButton);

      lLeftFlowBox.add(lSubPanel);
      //
      //

      MJPanel lSubPanel2 = new MJPanel(new GridLayout(1, 3, 10, 0));

      lSubPanel2.add(fViewButton);
      lSubPanel2.add(fEditButton);
      lSubPanel2.add(fReloadButton);

      lLeftFlowBox.add(lSubPanel2);

      lButtonBox.add(lLeftFlowBox);

      // Output

      GridBagLayout lLeftLayout = new GridBagLayout();

      VRGroupBox lLeftBox = new VRGroupBox("Output", lLeftLayout);

      // Checkboxes

      lConstraints.anchor = GridBagConstraints.WEST;
      lConstraints.fill = GridBagConstraints.NONE;
      lConstraints.gridwidth = GridBagConstraints.REMAINDER;
      lConstraints.weighty = 1.0;
      lConstraints.weightx = 1.0;
      lConstraints.gridheight = 1;

      lLeftLayout.setConstraints(fAutoView, lConstraints);
      lLeftBox.add(fAutoView);

      lConstraints.gridheight = GridBagConstraints.REMAINDER;

      lLeftLayout.setConstraints(fRemoteView, lConstraints);
      lLeftBox.add(fRemoteView);
      
      lButtonBox.add(lLeftBox);

      // Remaining stuff in left box

      lButtonBox.add(new MJLabel("Description:"));
      lButtonBox.add(fDescription);

      lConstraints.anchor = GridBagConstraints.NORTHWEST;
      lConstraints.fill = GridBagConstraints.HORIZONTAL;
      lConstraints.gridheight = 1;
      lConstraints.gridwidth = 1;
      lConstraints.weighty = 0.0;
      lConstraints.weightx = 0.0;

      lBagLayout.setConstraints(lButtonBox, lConstraints);
      lContent.add(lButtonBox);

      // Tree box

      GridBagLayout lTreeLayout = new GridBagLayout();

      VRGroupBox lTreeBox = new VRGroupBox("VRML Tree", lTreeLayout);

      lConstraints.anchor = GridBagConstraints.NORTHWEST;
      lConstraints.fill = GridBagConstraints.NONE;
      lConstraints.gridheight = 1;
      lConstraints.gridwidth = 1;
      lConstraints.weighty = 0.0;
      lConstraints.weightx = 0.0;

      lTreeLayout.setConstraints(fShowNodeTypes, lConstraints);
      lTreeBox.add(fShowNodeTypes);
      fShowNodeTypes.setActionCommand("ShowNodeTypes");
      fShowNodeTypes.addActionListener(this);
      
      lConstraints.anchor = GridBagConstraints.NORTHWEST;
      lConstraints.fill = GridBagConstraints.NONE;
      lConstraints.gridheight = 1;
      lConstraints.gridwidth = GridBagConstraints.REMAINDER;
      lConstraints.weighty = 0.0;
      lConstraints.weightx = 0.0;

      lTreeLayout.setConstraints(fShowFieldTypes, lConstraints);
      lTreeBox.add(fShowFieldTypes);
      fShowFieldTypes.setActionCommand("ShowFieldTypes");
      fShowFieldTypes.addActionListener(this);
      
      MJScrollPane lScrollPane = new MJScrollPane(fVrmlTree);

      // The tree box is the only main component with weight in both directions, so it takes the
      // extra space when the window is resized.
      lScrollPane.setPreferredSize(new Dimension(340, 300));

      lConstraints.anchor = GridBagConstraints.SOUTH;
      lConstraints.fill = GridBagConstraints.BOTH;
      lConstraints.gridheight = 1;
      lConstraints.gridwidth = GridBagConstraints.REMAINDER;
      lConstraints.weighty = 1.0;
      lConstraints.weightx = 1.0;

      lTreeLayout.setConstraints(lScrollPane, lConstraints);
      lTreeBox.add(lScrollPane);

      lConstraints.anchor = GridBagConstraints.EAST;
      lConstraints.fill = GridBagConstraints.BOTH;
      lConstraints.gridheight = 2;
      lConstraints.gridwidth = GridBagConstraints.REMAINDER;
      lConstraints.weighty = 1.0;
      lConstraints.weightx = 1.0;

      lBagLayout.setConstraints(lTreeBox, lConstraints);
      lContent.add(lTreeBox);

      // Buttons at bottom of dialog

      MJPanel lTreeButtons = new MJPanel(new GridLayout(1, 4, 10, 0));

      lTreeButtons.add(fOkButton);
      lTreeButtons.add(fCancelButton);
      lTreeButtons.add(fHelpButton);
      lTreeButtons.add(fApplyButton);

      lConstraints.anchor = GridBagConstraints.SOUTHEAST;
      lConstraints.fill = GridBagConstraints.NONE;
      lConstraints.gridwidth = GridBagConstraints.REMAINDER;
      lConstraints.gridheight = GridBagConstraints.REMAINDER;
      lConstraints.weighty = 0.0;
      lConstraints.weightx = 0.0;

      lBagLayout.setConstraints(lTreeButtons, lConstraints);
      lContent.add(lTreeButtons);

      // Right box (Block properties)

      VRGroupBox lRightBox =
         new VRGroupBox("Block properties",
                        new MGridLayout(6, 1, 5, 5, 131072));

      // Sample time field

      lRightBox.add(new MJLabel("Sample time (-1 for inherit):"));
      lRightBox.add(fSampleTime);

      // Variable-size checkbox or video output controls
      
      if (fSrc) {
         // Source blocks get the variable-size option. Sink and to-video blocks get the video
         // output controls instead.
         lRightBox.add(fAllowVariableSize);
      } else {
    	 lRightBox.add(fShowVideoPort);
    	 fShowVideoPort.setActionCommand("ShowVideoPort");
    	 fShowVideoPort.addActionListener(this);
    	 lRightBox.add(new MJLabel("Video output signal dimensions:"));
    	 lRightBox.add(fVideoDimensions);
    	 fSetupVideo.setText("Set up and preview video output");
    	 lRightBox.add(fSetupVideo);
      }

      lConstraints.anchor = GridBagConstraints.SOUTHWEST;
      lConstraints.fill = GridBagConstraints.HORIZONTAL;
      lConstraints.gridheight = 1;
      lConstraints.gridwidth = 1;
      // Explicit grid coordinates put the block properties box in column 0, below the world
      // properties box in row 1.
      lConstraints.gridx = 0;
      lConstraints.gridy = 2;
      lConstraints.weighty = 0.0;
      lConstraints.weightx = 0.0;

      lBagLayout.setConstraints(lRightBox, lConstraints);
      lContent.add(lRightBox);
      
      // Set action command on non-tunable parameters
      
      String lActionCommand = "nontunableParamChanged";
      
      // These controls only mark changes as unapplied. Text edits are also caught by the document
      // listeners once they are attached.
      fAutoView.setActionCommand(lActionCommand);
      fAutoView.addActionListener(this);

      fRemoteView.setActionCommand(lActionCommand);
      fRemoteView.addActionListener(this);
      
      fDescription.setActionCommand(lActionCommand);
      fDescription.addActionListener(this);
      
      fSampleTime.setActionCommand(lActionCommand);
      fSampleTime.addActionListener(this);

      fAllowVariableSize.setActionCommand(lActionCommand);
      fAllowVariableSize.addActionListener(this);

      // World file name is special
      
      fWorldFileName.addFocusListener(this);

      // Apply WindowListener

      addWindowListener(new VRDialogWindowListener());

      // Supplies 16, 32 and 64 pixel icons so the platform can pick a size.
      setIconImages(Arrays.asList(new Image[] {SL3DIcon.VR_MAIN_16.getIcon().getImage(),
    		  									   SL3DIcon.VR_MAIN_32.getIcon().getImage(),
    		  									   SL3DIcon.VR_MAIN_64.getIcon().getImage()}));
      
      // Sizes the window to the preferred sizes set above. It is shown later through showDialog.
      pack();

   }

   /**
    * The document listeners are attached only after setBlockParameters has filled the fields, so
    * the initial values are not counted as edits.
    */
   private void addDocumentListeners() {
      fWorldFileName.getDocument().addDocumentListener(this);
      fDescription.getDocument().addDocumentListener(this);
      fSampleTime.getDocument().addDocumentListener(this);
      fVideoDimensions.getDocument().addDocumentListener(this);
   }

   private void removeDocumentListeners() {
      fWorldFileName.getDocument().removeDocumentListener(this);
      fDescription.getDocument().removeDocumentListener(this);
      fSampleTime.getDocument().removeDocumentListener(this);
      fVideoDimensions.getDocument().removeDocumentListener(this);
   }
   
   /**
    * Single-field variants used when one field is refreshed from MATLAB, so only that programmatic
    * change goes unnoticed.
    */
   private void addDocumentListener(MJTextField textField) {
      textField.getDocument().addDocumentListener(this);
   }

   private void removeDocumentListener(MJTextField textField) {
      textField.getDocument().removeDocumentListener(this);
   }
   
   /**
    * Initialises the block parameters shown in the dialog.
    * @param filename The world file name.
    * @param path Base path for relative world file names.
    * @param sampletime Sample time.
    * @param autoview Open the viewer automatically.
    * @param videodims Video output dimensions, "[]" if no video port is shown.
    * @param allowvarsize Allow variable-size output signals.
    */
   public void setBlockParameters(final String filename, String path,
		   						  final String sampletime, final boolean autoview,
		   						  final String videodims, final boolean allowvarsize) {

      // path must not be null, because endsWith would throw. For example, "/models" becomes
      // "/models/" on a slash-separated system.
      fBasePath = path;

      if (!fBasePath.endsWith(File.separator)) {
         fBasePath += File.separator;
      }

      // "[]" means no video port. For example, "[480 640]" checks the port box and fills the
      // field, while "[]" unchecks it and empties the field.
      final boolean showvideo = !videodims.equals("[]");
      
      // Removed here and re-added at the end of the queued task, so the setText calls below do not
      // mark the dialog as changed. setSelected fires no action events, so the check boxes need no
      // such guard.
      removeDocumentListeners();

      SwingUtilities.invokeLater(new Runnable() {

         public void run() {
        	// Recording the name as active first stops a later focus loss from sending the same
        	// name to MATLAB again.
        	fWorldFileNameActive = filename;
            fWorldFileName.setText(filename);
            fSampleTime.setText(sampletime);
            fAutoView.setSelected(autoview);
            fShowVideoPort.setSelected(showvideo);
            fVideoDimensions.setText(showvideo ? videodims : "");
			fAllowVariableSize.setSelected(allowvarsize);
            addDocumentListeners();
         }

      });

   }

   /**
    * Initialises the world parameters shown in the dialog.
    * @param chain Linked field list of the world.
    * @param fieldlist Field list.
    * @param remoteview Allow remote viewing of world.
    */
   public void setWorldParameters(final String chain, final String fieldlist,
		   						  final boolean remoteview) {

	  // Wrapped so it can run at once on the event dispatch thread, or be queued from another
	  // thread.
	  Runnable	lMyRunnable = new Runnable() {
		  
		  public void run() {
			  VRWorldStringIterator iterator = new VRWorldStringIterator(chain);
	         
			  // The description listener is detached so that filling it from MATLAB does not
			  // enable Apply.
			  removeDocumentListener(fDescription);
			  fDescription.setText(iterator.getString());
			  addDocumentListener(fDescription);
		      
			  fRemoteView.setSelected(remoteview);
	
			  // rebuild & initialise tree only if world has really changed
	         
			  if (!fWorldChain.equals(chain) || !fFieldList.equals(fieldlist)) {
				  // The tree is rebuilt only when the chain or the field list differs from the
				  // cached values. Repeating the same call keeps the user's expansion and checks.
				  fVrmlTree.buildTree(iterator, fieldlist, fSrc);
				  fWorldChain = chain;
				  fFieldList = fieldlist;
			  }
		
			  // Any call here counts as a loaded world, so View, Reload and the Edit label follow.
			  setWorldValid(true);

		  }
		  
	  };

	  // Run on the event dispatch thread
	  
	  if (EventQueue.isDispatchThread()) {
	     lMyRunnable.run();
	  } else {
	     EventQueue.invokeLater(lMyRunnable);
	  }

   }

   /**
    * Reinitialises the dialog when no world is loaded.
    */
   public void setNoWorldMessage(final String msg) {

	  // Clearing the cached chain makes the next setWorldParameters rebuild the tree even if the
	  // chain is identical to the earlier one.
	  Runnable	lMyRunnable = new Runnable() {
		  
		  public void run() {
			  fWorldChain = "";
	         
			  VRWorldStringIterator iterator =
			     new VRWorldStringIterator("NNo world loaded##M" + msg);
	         
			  // The tree is built with an empty field list and in sink mode, whatever the block
			  // type.
			  fVrmlTree.buildTree(iterator, "", false);
			  setWorldValid(false);
		  }
		  
	  };

	  // Run on the event dispatch thread
	  
	  if (EventQueue.isDispatchThread()) {
	     lMyRunnable.run();
	  } else {
	     EventQueue.invokeLater(lMyRunnable);
	  }
	  
   }

   /**
    * Queued so that it runs after any pending queued updates from setBlockParameters.
    */
   public void setEnableStatus(final int status) {

      SwingUtilities.invokeLater(new Runnable() {

         public void run() {
            // DISABLED gives false/false. ENABLED gives true/true. SIMULATING gives false/true,
            // which keeps View (for a valid world), Edit and the type toggles usable while editing
            // is off.
            boolean lEnabled = status == ENABLESTATUS_ENABLED;
            boolean lButtonEnabled = lEnabled || status == ENABLESTATUS_SIMULATING;

            fWorldFileName.setEnabled(lEnabled);
            fBrowseButton.setEnabled(lEnabled);
            fViewButton.setEnabled(fWorldValid && lButtonEnabled);
            fEditButton.setEnabled(lButtonEnabled);
            fReloadButton.setEnabled(fWorldValid && lEnabled);
            fAutoView.setEnabled(lEnabled);
            fRemoteView.setEnabled(lEnabled);
            fDescription.setEnabled(lEnabled);
            fSampleTime.setEnabled(lEnabled);
            fShowVideoPort.setEnabled(lEnabled);
            // The video controls need both the enabled status and a checked video port box.
            fVideoDimensions.setEnabled(lEnabled && fShowVideoPort.isSelected());
            fSetupVideo.setEnabled(lEnabled && fShowVideoPort.isSelected());
            fAllowVariableSize.setEnabled(lEnabled);
            fShowNodeTypes.setEnabled(lButtonEnabled);
            fShowFieldTypes.setEnabled(lButtonEnabled);
            fVrmlTree.setEnabled(lEnabled);
            // Apply follows the unapplied flag, not the status.
            fApplyButton.setEnabled(fUnappliedChanges);
         }

      });

   }

   public void setDescription(final String msg) {

      // The document listener stays attached, so this programmatic text change marks the dialog as
      // having unapplied changes.
      SwingUtilities.invokeLater(new Runnable() {

         public void run() {
            fDescription.setText(msg);
         }

      });

   }
   
   public String getDescription() {
      return fDescription.getText(); 
   }
   
   public boolean isRemoteViewSelected() {
      return fRemoteView.isSelected(); 
   }
   
   /**
    * Queued so that showing the window follows any queued parameter updates.
    */
   public void showDialog(final boolean visible) {

      SwingUtilities.invokeLater(new Runnable() {

         public void run() {
            setVisible(visible);
         }

      });

   }

   /**
    * The only place, apart from setEnableStatus, that sets the Apply button, so the flag and the
    * button stay in step.
    */
   public void setUnappliedChanges(boolean b) {
      
      fUnappliedChanges = b;

      fApplyButton.setEnabled(b);
      
   }
   
   public boolean hasUnappliedChanges() {
      return fUnappliedChanges;
   }
   
   // ActionListener implementation
   
   public void actionPerformed(ActionEvent evt) {

      // Dispatches on the action command, which is the first argument given to each VRButton or
      // the command set on each field and check box.
      String lOption = evt.getActionCommand();

      if (lOption.equals("Browse")) {
         
         // Each Browse opens in the block's base directory once that is known.
         if (fBasePath != null) {
            fWorldFileChooser.setCurrentDirectory(new File(fBasePath));
         }
         
         fWorldFileChooser.showOpenDialog(this);
         
         // Continues only when the chooser reports state 0 and has a selected file. The update is
         // queued, and the absolute path is shortened relative to fBasePath when possible.
         if ((fWorldFileChooser.getState() == 0) && (fWorldFileChooser.getSelectedFile() != null)) {
            
            SwingUtilities.invokeLater(new Runnable() {

               public void run() {
                  fWorldFileName.setText(makePathRelative(fWorldFileChooser.getSelectedFile().getAbsolutePath()));
                  worldChanged();
               }

            });
            
         }
         
      } else if (   lOption.equals("View")
                 || lOption.equals("Edit")
                 || lOption.equals("Help")
                 || lOption.equals("Reload")) {

         // These four commands go to MATLAB unchanged as "Fn" plus the command name.
         notifyMATLAB(lOption);

      } else if (lOption.equals("ShowNodeTypes")) {
    	 
    	 // The tree display changes at once, and the dialog is also marked as changed.
    	 fVrmlTree.setShowNodeTypes(fShowNodeTypes.isSelected());
    	 setUnappliedChanges(true);
    	  
      } else if (lOption.equals("ShowFieldTypes")) {
    	 
    	 fVrmlTree.setShowFieldTypes(fShowFieldTypes.isSelected());
    	 setUnappliedChanges(true);
    	  
      } else if (lOption.equals("ShowVideoPort")) {
    	  
    	 boolean lEnabled = fShowVideoPort.isSelected();
    	  
    	 fVideoDimensions.setEnabled(lEnabled);
    	 
    	 // Turning the port on with an empty field fills in "[200 320]". The text is kept when the
    	 // port is turned off, and applyChanges then sends "[]".
    	 if (fVideoDimensions.getText().isEmpty()) {
    		 fVideoDimensions.setText("[200 320]");
    	 }
    	 
    	 fSetupVideo.setEnabled(lEnabled);
    	 setUnappliedChanges(true);
    	  
      } else if (lOption.equals("OK")) {

         // While a world query is pending, OK is stored and replayed by completed, so it acts on
         // the new world's data. A later OK or Apply overwrites the earlier one.
         if (worldChangeInProgress) {
            scheduledAction = ScheduledAction.OK_ACTION;
         } else {
            runOKAction();
         }

      } else if (lOption.equals("Cancel")) {

         closeWindow();

      } else if (lOption.equals("Apply")) {

         if (worldChangeInProgress) {
            scheduledAction = ScheduledAction.APPLY_ACTION;
         } else {
            applyChanges();
         }
         
      } else if (lOption.equals("SetupVideo")) {
    	  
    	 // Apply current settings
    	 applyChanges();
    	 // Forward action to MATLAB
    	 notifyMATLAB(lOption);
    	  
      } else if (lOption.equals("WorldChanged")) {
    	  
    	 // Enter in the file name field. An unchanged name does nothing.
    	 worldChanged();
    	  
      } else if (lOption.equals("nontunableParamChanged")) {
    	  
         setUnappliedChanges(true);
         
      }

   }
   
   /**
    * Applies only if something is pending. Closes afterwards unless fHabrDub is false and Apply is
    * still enabled.
    */
   private void runOKAction() {
      
      if (fApplyButton.isEnabled()) {
         applyChanges();
      }

      // Without fHabrDub, applyChanges leaves the flag set here, so the window stays open whenever
      // there were pending changes.
      if (!fHabrDub && fApplyButton.isEnabled()) {
         return;
      }
      
      closeWindow();
      
   }
   
   // DocumentListener implementation
   
   public void changedUpdate(DocumentEvent arg0) {
      // Styles only -- don't care
   }

   /**
    * Every character typed or deleted in a listened field, including a world name still being
    * typed, enables Apply.
    */
   public void insertUpdate(DocumentEvent arg0) {
      setUnappliedChanges(true);
   }

   public void removeUpdate(DocumentEvent arg0) {
      setUnappliedChanges(true);
   }
  
   // FocusListener implementation
   
   public void focusGained(FocusEvent arg0) {
      // Don't care
   }

   /**
    * Registered only on fWorldFileName, so leaving that field sends a changed name to MATLAB.
    */
   public void focusLost(FocusEvent arg0) {
      worldChanged();
   }

   /**
    * Called by the MATLAB bridge when the query from worldChanged finishes. The work is queued
    * onto the event dispatch thread, where the setters below run at once.
    */
   @Override
   public void completed(int i, final Object result) {

      SwingUtilities.invokeLater(new Runnable() {

         public void run() {

            // The result is expected to hold three values: a found flag, the world chain or an
            // error message, and the remote-view flag. Any other shape throws inside the queued
            // task, and the in-progress flags are then not reset.
            Object[] lResult = (Object[])result;

            boolean lWorldFound = (Boolean)lResult[0];
            String lWorldDescription = (String)lResult[1];
            boolean lRemoteView = (Boolean)lResult[2];

            if (lWorldFound) {
               // The current field list is passed, so a changed chain is what triggers a tree
               // rebuild.
               setWorldParameters(lWorldDescription, fFieldList, lRemoteView);
            } else {
               setNoWorldMessage(lWorldDescription);
            }

            // Run any scheduled action

            switch (scheduledAction) {
               case OK_ACTION:
                  // Runs after the world parameters are set, so the replayed OK or Apply reads the
                  // refreshed tree.
                  runOKAction();
                  break;
               case APPLY_ACTION:
                  applyChanges();
                  break;
               default:
                  break;
                  // No action.
            }

            // Both are reset after the replayed action, so OK and Apply clicks from here on run
            // directly.
            scheduledAction = ScheduledAction.NO_ACTION;

            worldChangeInProgress = false;


         }

      });

   }

}
