/*
 * Manages the distribution-fitting dialogs that choose how histogram bins are formed: one default
 * dialog with no data set, and at most one dialog per data set. A single shared instance keeps the
 * per-data-set dialogs in two parallel vectors and listens for tool clears and for data-set
 * renames and deletions. Each dialog asks MATLAB through dfswitchyard for its starting settings,
 * plus a 180x180 preview image when it has a data set, and fills its controls when that call
 * completes. On OK a dialog validates its fields, may copy its settings into the default dialog or
 * into every other open dialog, sends them to MATLAB and closes. Listeners are detached while
 * controls are set by code, so setting text or selections there does not trigger the user-driven
 * reselection logic.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class BinWidth implements DataSetsListener, DFToolClearListener
{

  /**
   * Parallel lists: the dialog at index i of fDialogs belongs to the data set at index i of
   * fDataSets. Entries are appended together in displayBinWidth and removed together in
   * deleteDisplay, so the indices stay aligned.
   */
  private Vector fDataSets = new Vector();
  private Vector fDialogs = new Vector();

  /**
   * Shared instance, created lazily by getBinWidth and set back to null by dfToolClearing so that
   * a later call builds a fresh one.
   */
  static BinWidth binWidth = null;

  /**
   * Returns the shared instance, creating it on first use or after a clear; creating it also
   * registers it with both managers.
   */
  public static BinWidth getBinWidth()
  {
    if (binWidth == null)
      binWidth = new BinWidth();

    return binWidth;
  }

  /**
   * Registering here means every instance, including one built after a clear, receives tool-clear
   * and data-set events.
   */
  public BinWidth()
  {
    DFToolClearManager.getDFToolClearManager().addListener(this);
    DataSetsManager.getDataSetsManager().addDataSetsListener(this);
  }

  /**
   * The dialog for default settings, which has no data set. It is null until first shown and is
   * reset to null when it closes or when the tool clears. A per-data-set dialog writes its
   * settings into it on OK when save-as-default is checked.
   */
  static DisplayBinWidth defaultDialog = null;

  /**
   * Stops data-set notifications, forgets every dialog and nulls both statics, so the next call
   * starts over with a new instance and new dialogs.
   */
  public void dfToolClearing()
  {
    DataSetsManager.getDataSetsManager().removeDataSetsListener(this);
    fDataSets.removeAllElements();
    fDialogs.removeAllElements();
    binWidth = null;
    defaultDialog = null;
  }

  /**
   * A new dialog shows itself once its MATLAB request completes in initGUI, so only an existing
   * one needs to be brought to the front here.
   */
  public void displayBinWidth()
  {
    if (defaultDialog == null)
      defaultDialog = new DisplayBinWidth();
    else
    {
      defaultDialog.toFront();
      defaultDialog.setVisible(true);
    }
  }

  /**
   * Looks up the data set by name and reuses its open dialog if there is one. Otherwise it creates
   * a dialog and appends the data set and the dialog at the same index.
   */
  public void displayBinWidth(String dataSetName)
  {
    DisplayBinWidth displayBinWidth;
    UDDObject dataSet = DataSetsManager.getDataSetsManager().getDataSetFromName(dataSetName);

    int index = fDataSets.indexOf(dataSet);
    if (index == -1)
    {
      displayBinWidth = new DisplayBinWidth(dataSetName,dataSet);
      fDataSets.addElement(dataSet);
      fDialogs.addElement(displayBinWidth);
    }
    else
    {
      displayBinWidth = (DisplayBinWidth)fDialogs.elementAt(index);
      displayBinWidth.toFront();
      displayBinWidth.setVisible(true);
    }
  }

  /**
   * Only change type 2 with both names present relabels a dialog; other changes, and data sets
   * with no open dialog, are ignored.
   */
  public void dataSetsStateChanged(UDDObject dataSet, int changeType, String oldName, String newName)
  {
    if (changeType == 2 && oldName != null && newName != null)
    {
      int index = fDataSets.indexOf(dataSet);
      if (index != -1)
      {
        DisplayBinWidth displayBinWidth = (DisplayBinWidth)fDialogs.elementAt(index);
        displayBinWidth.setDataSetLabel(newName);
      }
    }
  }

  /**
   * The index is looked up again for each deleted data set, because each deleteDisplay shifts the
   * later entries of both lists down by one.
   */
  public void dataSetsDeleted(UDDObject[] dataSets, String[] names)
  {
    for (int i = 0; i < dataSets.length; i++)
    {
      int index = fDataSets.indexOf(dataSets[i]);
      if (index != -1)
      {
        DisplayBinWidth displayBinWidth = (DisplayBinWidth)fDialogs.elementAt(index);
        displayBinWidth.deleteDisplay();
      }
    }
  }

  /**
   * One bin-width dialog. With a null data set it edits the defaults and has no name label,
   * preview, Update Preview button or save-as-default box. Otherwise it edits and previews one
   * data set.
   */
  class DisplayBinWidth extends DFFrame
  {
    //Private data members
    private Matlab fMatlab;
    private	DistributionFitting df;

    private MJLabel fDataSetNameLabel;
    private String dataSetName;

    // Rule radio buttons
    private DFRadioButton fFreedmanRB;
    private DFRadioButton fScottRB;
    private DFRadioButton fNumBinsRB;
    private MJTextField   fNumBinsTF;
    private DFRadioButton fIntegersRB;
    private DFRadioButton fBinWidthRB;
    private MJTextField   fBinWidthTF;
    private DFRadioButton fBinWidthAnyRB;
    private DFRadioButton fBinWidthSpecifyRB;
    private MJTextField   fBinWidthSpecifyTF;

    // Checkboxes
    private DFCheckBox fApplyToAllCB;
    private DFCheckBox fSaveAsDefaultCB;

    // Preview image
    private MJLabel fPreviewLabel;

    // Buttons
    private DFButton fClose;
    private DFButton fApply;
    private DFButton fUpdatePreview;
    private DFButton fHelp;

    // Frame
    private DisplayBinWidth displayBinWidth;
    private UDDObject dataSet;

    private VertFlowLayout vertFlowLayout = new VertFlowLayout(0,0,-6);
    private Container contentPane			= getContentPane();
    private MJPanel infoPanel               = new MJPanel(vertFlowLayout);
    private Box viewBox                   = Box.createVerticalBox();

    // Constants
    private final int RULE_FREEDMAN = 1;
    private final int RULE_SCOTT = 2;
    private final int RULE_NUM_BINS = 3;
    private final int RULE_INTEGERS = 4;
    private final int RULE_WIDTH = 5;

    /**
     * Placement codes used when a bin width is given: automatic placement, or placement at the
     * boundary typed into fBinWidthSpecifyTF.
     */
    private final int RULE_WIDTH_PLACEMENT_AUTO = 1;
    private final int RULE_WIDTH_PLACEMENT_SPECIFY = 2;

    // indices of cellarray returned by MATLAB function
    private final int RULE_INDEX = 0;
    private final int NUM_BINS_INDEX = 1;
    private final int WIDTH_INDEX = 2;
    private final int WIDTH_CHOICE_INDEX = 3;
    private final int WIDTH_SPECIFY_INDEX = 4;
    private final int APPLY_TO_ALL_INDEX = 5;
    private final int SET_DEFAULT_INDEX = 6;
    private final int PREVIEW_SOURCE_INDEX = 7;

    // Listeners
    private TextFieldListener fNumBinsTFListener;
    private TextFieldListener fBinWidthBinsTFListener;
    private TextFieldListener fBinWidthSpecifyTFListener;
    private RadioActionSetParentListener fBinWidthAnyRBListener;
    private RadioActionSetParentListener fBinWidthSpecifyRBActionListener;
    private RadioItemSetParentListener fBinWidthSpecifyRBItemListener;
    private RadioActionRequestFocusListener fNumBinsFocusListener;
    private RadioActionRequestFocusListener fBinWidthFocusListener;
    private RadioActionRequestFocusListener fBinWidthSpecifyFocusListener;
    private RadioActionEnableChildListener fBinWidthEnableChildListener;
    private RadioItemEnableChildListener fBinWidthEnableChildItemListener;

    /**
     * Builds the default dialog: an empty name and a null data set.
     */
    public DisplayBinWidth()
    {
      this("", null);
    }

    /**
     * Components must exist before setupButtonGroups and layoutBinWidth use them. initPanel only
     * starts an asynchronous MATLAB request. The radio and text listeners created afterwards are
     * attached only when enableListeners(true) runs from initGUI or updateGUI.
     */
    public DisplayBinWidth(String dataSetName, UDDObject dataSet)
    {
      super();
      df = DistributionFitting.getDistributionFitting();

      fDataSetNameLabel = new MJLabel();

      fFreedmanRB = new DFRadioButton("Freedman",true);
      fScottRB = new DFRadioButton("Scott");
      fNumBinsRB = new DFRadioButton("NumBins");
      fNumBinsTF = new MJTextField(6);
      fIntegersRB = new DFRadioButton("Integers");
      fBinWidthRB = new DFRadioButton("BinWidth");
      fBinWidthTF = new MJTextField(6);
      fBinWidthAnyRB = new DFRadioButton("BinWidthAny",true);
      fBinWidthSpecifyRB = new DFRadioButton("BinWidthSpecify");
      fBinWidthSpecifyTF = new MJTextField(6);
      fApplyToAllCB = new DFCheckBox("applyToAll",false);
      fSaveAsDefaultCB = new DFCheckBox("saveAsDefault",false);
      fPreviewLabel = new MJLabel();

      // Buttons
      fClose = new DFButton("button.cancel");
      fApply = new DFButton("button.OK");
      fUpdatePreview = new DFButton("button.updatePreview");
      fHelp = new DFButton("button.help");

      // Alias used by initGUI to pack, center and show this frame.
      displayBinWidth = this;

      this.dataSetName = dataSetName;
      this.dataSet = dataSet;

      // Closing through the window frame also goes through deleteDisplay, so the parallel lists or
      // the default-dialog reference are cleared.
      displayBinWidth.addWindowListener(
        new WindowAdapter()
        {
          public void windowClosing(WindowEvent e)
          {
            deleteDisplay();
          }
        });


      //=============
      // Set title for the bin width dialog.

      if (this.dataSet == null)
      {
        // Only a data-set dialog fills the name label, which reads "label.dataset", a space and
        // then the data set name.
        setTitle(df.getString("title.defaultBinWidth"));
      }
      else
      {
        fDataSetNameLabel.setText(new StringBuffer().
									append(df.getString("label.dataset")).
									append(" ").append(this.dataSetName).
									toString());

        setTitle(df.getString("title.binWidth"));
      }

      setName("Set Bin Width");
      // MATLAB interface used for every dfswitchyard call made by this dialog.
      fMatlab = df.MATLAB;
      contentPane = this.getContentPane();
      contentPane.setLayout(new BorderLayout());

      // Set up the button groups
      setupButtonGroups();

      // Lay out the Bin Width dialog
      layoutBinWidth();

      // Initialize
      initPanel();

      // Listeners for radio buttons
      fNumBinsTFListener =                new TextFieldListener(new Object[] {fNumBinsRB});
      // Typing into or deleting from a field selects the radio button that owns it. The boundary
      // field selects the specify button first and then the bin width rule button.
      fBinWidthBinsTFListener =           new TextFieldListener(new Object[] {fBinWidthRB});
      fBinWidthSpecifyTFListener =        new TextFieldListener(new Object[] {fBinWidthSpecifyRB,fBinWidthRB}); // circuitous, but it works to use two listeners

      // Action listeners react only to user clicks. The item listener on the specify button also
      // reacts to setSelected, for example when the boundary field's listener selects it, and then
      // selects the bin width rule.
      fBinWidthAnyRBListener =            new RadioActionSetParentListener();
      fBinWidthSpecifyRBActionListener =  new RadioActionSetParentListener();
      fBinWidthSpecifyRBItemListener =    new RadioItemSetParentListener();

      // Clicking a rule that has a text field moves keyboard focus into that field.
      fNumBinsFocusListener =             new RadioActionRequestFocusListener(fNumBinsTF);
      fBinWidthFocusListener =            new RadioActionRequestFocusListener(fBinWidthTF);
      fBinWidthSpecifyFocusListener =     new RadioActionRequestFocusListener(fBinWidthSpecifyTF);

      // Clicking the bin width rule enables the placement buttons. The item listener also disables
      // them when another rule in the group takes the selection and bin width is deselected.
      fBinWidthEnableChildListener =      new RadioActionEnableChildListener();
      fBinWidthEnableChildItemListener =  new RadioItemEnableChildListener();

      // Listeners for buttons
      ButtonListener fButtonListener = new ButtonListener();
      fClose.addActionListener(fButtonListener);
      fApply.addActionListener(fButtonListener);
      fUpdatePreview.addActionListener(fButtonListener);
      fHelp.addActionListener(fButtonListener);
      fNumBinsTF.addActionListener(fButtonListener);
      fBinWidthTF.addActionListener(fButtonListener);
      fBinWidthSpecifyTF.addActionListener(fButtonListener);
    }

    /**
     * Adding first removes everything, so no listener is ever registered twice; a duplicate would
     * fire twice on each event. Removing them lets updateGUI set text and selections without the
     * document and item listeners overriding the rule that MATLAB supplied.
     */
    private void enableListeners(boolean addListener)
    {
      if (addListener)
      {
        enableListeners(false);
        fNumBinsTF.getDocument().addDocumentListener(fNumBinsTFListener);
        fBinWidthTF.getDocument().addDocumentListener(fBinWidthBinsTFListener);
        fBinWidthSpecifyTF.getDocument().addDocumentListener(fBinWidthSpecifyTFListener);

        fBinWidthAnyRB.addActionListener(fBinWidthAnyRBListener);
        fBinWidthSpecifyRB.addActionListener(fBinWidthSpecifyRBActionListener);
        fBinWidthSpecifyRB.addItemListener(fBinWidthSpecifyRBItemListener);

        fNumBinsRB.addActionListener(fNumBinsFocusListener);
        fBinWidthRB.addActionListener(fBinWidthFocusListener);
        fBinWidthRB.addActionListener(fBinWidthEnableChildListener);
        fBinWidthRB.addItemListener(fBinWidthEnableChildItemListener);
        fBinWidthSpecifyRB.addActionListener(fBinWidthSpecifyFocusListener);
      }
      else
      {
        fNumBinsTF.getDocument().removeDocumentListener(fNumBinsTFListener);
        fBinWidthTF.getDocument().removeDocumentListener(fBinWidthBinsTFListener);
        fBinWidthSpecifyTF.getDocument().removeDocumentListener(fBinWidthSpecifyTFListener);

        fBinWidthAnyRB.removeActionListener(fBinWidthAnyRBListener);
        fBinWidthSpecifyRB.removeActionListener(fBinWidthSpecifyRBActionListener);
        fBinWidthSpecifyRB.removeItemListener(fBinWidthSpecifyRBItemListener);

        fNumBinsRB.removeActionListener(fNumBinsFocusListener);
        fBinWidthRB.removeActionListener(fBinWidthFocusListener);
        fBinWidthRB.removeActionListener(fBinWidthEnableChildListener);
        fBinWidthRB.removeItemListener(fBinWidthEnableChildItemListener);
        fBinWidthSpecifyRB.removeActionListener(fBinWidthSpecifyFocusListener);
      }
    }

    //-------------------------------------------------------------------------
    // Set up the button groups
    //
    private void setupButtonGroups()
    {
      // The rules are mutually exclusive, and so are the two placements. Separate groups let a
      // placement stay chosen while the rule changes.
      ButtonGroup fDBGroup1 = new ButtonGroup();
      fDBGroup1.add(fFreedmanRB);
      fDBGroup1.add(fIntegersRB);
      fDBGroup1.add(fScottRB);
      fDBGroup1.add(fNumBinsRB);
      fDBGroup1.add(fBinWidthRB);

      ButtonGroup fDBGroup2 = new ButtonGroup();
      fDBGroup2.add(fBinWidthAnyRB);
      fDBGroup2.add(fBinWidthSpecifyRB);
    }

    //-------------------------------------------------------------------------
    // Layout the bin width dialog for all cases
    //
    private void layoutBinWidth()
    {
      FlowLayout fl = new FlowLayout(FlowLayout.LEFT);

      // Set the layout for the bin width radio buttons
      infoPanel.setBorder(new EmptyBorder(new Insets(0,15,5,5)));

      // The name row appears only for a data-set dialog, as the first row of the column.
      if (dataSet != null)
      {
        MJPanel dataSetNamePanel = new MJPanel(fl);
        dataSetNamePanel.add(fDataSetNameLabel);
        infoPanel.add(dataSetNamePanel);
      }

      MJPanel freedmanPanel = new MJPanel(fl);
      freedmanPanel.add(fFreedmanRB);
      infoPanel.add(freedmanPanel);

      MJPanel scottPanel = new MJPanel(fl);
      scottPanel.add(fScottRB);
      infoPanel.add(scottPanel);

      MJPanel numBinsPanel = new MJPanel(fl);
      numBinsPanel.add(fNumBinsRB);
      numBinsPanel.add(fNumBinsTF);
      infoPanel.add(numBinsPanel);

      MJPanel integersPanel = new MJPanel(fl);
      integersPanel.add(fIntegersRB);
      infoPanel.add(integersPanel);

      MJPanel binWidthPanel = new MJPanel(fl);
      binWidthPanel.add(fBinWidthRB);
      binWidthPanel.add(fBinWidthTF);
      infoPanel.add(binWidthPanel);

      //
      // Set the layout for the sub-options of the bin width radio button.

      MJPanel binWidthOptionsPanel =  new MJPanel(vertFlowLayout);
      // The extra 20-pixel left inset nests the placement buttons visually under the bin width
      // rule.
      binWidthOptionsPanel.setBorder(new EmptyBorder(new Insets(0,20,0,0)));

      MJPanel binWidthAnyPanel = new MJPanel(fl);
      binWidthAnyPanel.add(fBinWidthAnyRB);
      binWidthOptionsPanel.add(binWidthAnyPanel);

      MJPanel binWidthSpecifyPanel = new MJPanel(fl);
      binWidthSpecifyPanel.add(fBinWidthSpecifyRB);
      binWidthSpecifyPanel.add(fBinWidthSpecifyTF);
      binWidthOptionsPanel.add(binWidthSpecifyPanel);

      infoPanel.add(binWidthOptionsPanel);

      // In the default dialog the apply-to-all row sits in the bottom box, under a separator and
      // above the buttons. In a data-set dialog it sits in the right column next to
      // save-as-default.
      MJPanel applyToAllPanel = new MJPanel(fl);
      applyToAllPanel.add(fApplyToAllCB);

      // Subpanels of the dialog
      MJPanel topRightPanel = new MJPanel(new BorderLayout());
      MJPanel buttonPanel = null;

      Box verticalBox = Box.createVerticalBox();

      if (dataSet == null)
      {
        JSeparator separator = new JSeparator();
        separator.setMaximumSize(new Dimension(Integer.MAX_VALUE,separator.getPreferredSize().height)); // allow x
        verticalBox.add(separator);
        verticalBox.add(applyToAllPanel);
      }
      else
      {
        // Top-right preview
        MJPanel previewPanel = new MJPanel(fl);
        previewPanel.setBorder(new TitledBorder(
              new EtchedBorder(),
              df.getString("label.preview")));

        // 180x180 matches the width and height requested from MATLAB for the image in initPanel
        // and updatePreview.
        fPreviewLabel.setPreferredSize(new Dimension(180,180));

        previewPanel.add(fPreviewLabel);
        topRightPanel.add(previewPanel, BorderLayout.NORTH);

        MJPanel saveAsDefaultPanel = new MJPanel(fl);
        saveAsDefaultPanel.add(fSaveAsDefaultCB);

        MJPanel viewpanel = new MJPanel(vertFlowLayout);
        viewpanel.setBorder(new EtchedBorder());
        viewpanel.add(applyToAllPanel);
        viewpanel.add(saveAsDefaultPanel);

        topRightPanel.add(viewpanel, BorderLayout.CENTER);
      }

      // Update Preview is offered only when there is a data set to preview.
      buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));

      if (dataSet != null)
      {
        buttonPanel.add(fUpdatePreview);
      }
      buttonPanel.add(fApply);
      buttonPanel.add(fClose);
      buttonPanel.add(fHelp);

      // add panels to the content pane
      contentPane.add(infoPanel,BorderLayout.CENTER);
      if (dataSet != null)
        contentPane.add(topRightPanel,BorderLayout.EAST);

      // This separator sits above the button row in both layouts, so the default dialog ends up
      // with two separators in its bottom box.
      JSeparator separator = new JSeparator();
      separator.setMaximumSize(new Dimension(Integer.MAX_VALUE,separator.getPreferredSize().height)); // allow x
      verticalBox.add(separator);
      verticalBox.add(buttonPanel);
      contentPane.add(verticalBox,BorderLayout.SOUTH);
    }

    /**
     * When called on the MATLAB thread, the label text is built now and set later on the Swing
     * event thread through invokeLater. On any other thread it is set directly.
     */
    public void setDataSetLabel(String newName)
    {
      if (NativeMatlab.nativeIsMatlabThread())
      {
        SwingUtilities.invokeLater(
          new RunnableSetDataSetLabel(new StringBuffer().
									append(df.getString("label.dataset")).
									append(" ").
									append(newName).
									toString()));
      }
      else
      {
        fDataSetNameLabel.setText(new StringBuffer().
								append(df.getString("label.dataset")).
								append(" ").
								append(newName).
								toString());
      }
    }

    /**
     * Carries the finished label text to the event thread.
     */
    private class RunnableSetDataSetLabel implements Runnable
    {
      String label;

      public RunnableSetDataSetLabel(String newLabel)
      {
        label = newLabel;
      }

      public void run()
      {
        fDataSetNameLabel.setText(label);
      }
    }

    /**
     * The default dialog requests dfgetbinwidthdefaults with 7 outputs. A data-set dialog requests
     * dfbinwidthpreview for its data set at 180x180 with 8 outputs. In both cases the completion
     * callback passes the result array to initGUI, which fills in and shows the dialog.
     */
    public void initPanel()
    {
      if (dataSet == null)
      {
        fMatlab.fevalConsoleOutput(
          "dfswitchyard",
          new Object[] { "dfgetbinwidthdefaults" },
          7,
          new CompletionObserver() {
            public void completed(int completionStatus, Object result) {
              initGUI((Object[])result);
            }
          });
      }
      else
      {
        fMatlab.fevalConsoleOutput(
          "dfswitchyard",
          new Object[] {
            "dfbinwidthpreview",
              dataSet,
            new Integer(180),
            new Integer(180) },
          8,
          new CompletionObserver() {
            public void completed(int completionStatus, Object result) {
              initGUI((Object[])result);
            }
          });
      }
    }

    /**
     * Sets every control from the given values with the listeners detached, then reattaches them.
     * It is used by initGUI and by another dialog's OKAction to copy settings across. For example,
     * rule 3 with nbins "10" selects NumBins, puts 10 in its field and disables both placement
     * buttons. Any placement code other than 1 selects the specify button.
     */
    private void updateGUI(
      int rule,
      String nbins,
      String binWidth,
      int ruleWidth,
      String binBoundary,
      boolean applyAll,
      boolean saveInFuture)
    {
      enableListeners(false);

      fNumBinsTF.setText(nbins);
      fBinWidthTF.setText(binWidth);
      fBinWidthSpecifyTF.setText(binBoundary);

      if (ruleWidth == RULE_WIDTH_PLACEMENT_AUTO)
        fBinWidthAnyRB.setSelected(true);
      else
        fBinWidthSpecifyRB.setSelected(true);

      // The enable state is set here because the detached enable-child listeners would not react
      // to the selection below. Only RULE_WIDTH makes the placement choice meaningful.
      boolean enable = (rule == RULE_WIDTH);
      fBinWidthAnyRB.setEnabled(enable);
      fBinWidthSpecifyRB.setEnabled(enable);

      switch (rule)
      {
        case RULE_FREEDMAN:
          fFreedmanRB.setSelected(true);
          break;
        case RULE_SCOTT:
          fScottRB.setSelected(true);
          break;
        case RULE_NUM_BINS:
          fNumBinsRB.setSelected(true);
          break;
        case RULE_INTEGERS:
          fIntegersRB.setSelected(true);
          break;
        case RULE_WIDTH:
          fBinWidthRB.setSelected(true);
          break;
        // Unknown rule codes fall back to Freedman, just as getRuleRB does.
        default:
          fFreedmanRB.setSelected(true);
      }

      fApplyToAllCB.setSelected(applyAll);
      fSaveAsDefaultCB.setSelected(saveInFuture);

      enableListeners(true);
    }

    /**
     * Unboxes MATLAB's arrays into updateGUI arguments. For example, a double array {5.0} at
     * RULE_INDEX gives rule 5, which selects BinWidth and enables the placements. The preview
     * entry exists only in the 8-output data-set result, so it is read only when there is a data
     * set.
     */
    private void initGUI(Object[] result)
    {
      updateGUI(
        (int) ((double[])result[RULE_INDEX])[0],
        (String)result[NUM_BINS_INDEX],
        (String)result[WIDTH_INDEX],
        (int) ((double[])result[WIDTH_CHOICE_INDEX])[0],
        (String)result[WIDTH_SPECIFY_INDEX],
        ((boolean[])result[APPLY_TO_ALL_INDEX])[0],
        ((boolean[])result[SET_DEFAULT_INDEX])[0]);

      if (dataSet == null)
      {
        // no change to the preview
      }
      else
      {
        MemoryImageSource memIS = (MemoryImageSource)result[PREVIEW_SOURCE_INDEX];
        Image image = fPreviewLabel.createImage(memIS);
        ImageIcon icon = new ImageIcon(image);
        fPreviewLabel.setIcon(icon);
      }

      // Packing logic
      displayBinWidth.pack();
      displayBinWidth.setMinimumSize();
      displayBinWidth.center();

      displayBinWidth.setVisible(true);
      // updateGUI already reattached the listeners. The remove-then-add in enableListeners keeps
      // each one registered once.
      enableListeners(true);
    }

    // Listeners

    private class ButtonListener implements ActionListener
    {
      public void actionPerformed(ActionEvent e)
      {
        // Dispatches by comparing the source against each known component.
        Component c = (Component)e.getSource();
        if (c == fClose)
        {
          deleteDisplay();
        }
        else if (c == fApply)
        {
          OKAction();
        }
        else if (c == fUpdatePreview ||
          c == fNumBinsTF ||
          c == fBinWidthTF ||
          c == fBinWidthSpecifyTF)
        {
          updatePreviewAction();
        }
        else if (c == fHelp)
        {
          // Opens help through MATLAB, expecting no outputs and setting no completion observer.
          fMatlab.fevalConsoleOutput("dfswitchyard",
            new Object[] { "dfhelpviewer", "set_bin_rules", "setting bin rules" }, 0, (CompletionObserver) null);
        }
      }
    }

    private class RadioItemSetParentListener implements ItemListener
    {
      /**
       * Fires on both clicks and setSelected calls, so any selection of the specify placement also
       * selects its parent rule.
       */
      public void itemStateChanged(ItemEvent e)
      {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
          fBinWidthRB.setSelected(true);
        }
      }
    }

    private class RadioActionSetParentListener implements ActionListener
    {
      public void actionPerformed(ActionEvent actionEvent)
      {
        fBinWidthRB.setSelected(true);
      }
    }

    /**
     * Clicking the bin width rule makes the placement choice available again.
     */
    private class RadioActionEnableChildListener implements ActionListener
    {
      public void actionPerformed(ActionEvent ae)
      {
        fBinWidthAnyRB.setEnabled(true);
        fBinWidthSpecifyRB.setEnabled(true);
      }
    }

    private class RadioItemEnableChildListener implements ItemListener
    {
      /**
       * A rule group deselects bin width when another rule is chosen, which sends DESELECTED here
       * and disables the placements.
       */
      public void itemStateChanged(ItemEvent e)
      {
        boolean enable = e.getStateChange() == ItemEvent.SELECTED;
        fBinWidthAnyRB.setEnabled(enable);
        fBinWidthSpecifyRB.setEnabled(enable);
      }
    }

    /**
     * Moves focus to the field next to the clicked rule so the user can type right away.
     */
    private class RadioActionRequestFocusListener implements ActionListener
    {
      MJTextField textField;

      RadioActionRequestFocusListener(MJTextField tf)
      {
        textField = tf;
      }

      public void actionPerformed(ActionEvent ae)
      {
        textField.requestFocus();
      }
    }

    private class RadioActionParentRadioListener implements ActionListener
    {
      public void actionPerformed(ActionEvent ae)
      {
        fBinWidthRB.setSelected(true);
      }
    }

    /**
     * On each insert or remove, selects every listed button in order; attribute changes are
     * ignored. The button field is only a loop variable.
     */
    private class TextFieldListener implements DocumentListener
    {
      Object[] buttons;
      DFRadioButton button;
      ComboInfo combo;

      public TextFieldListener(Object[] buttons)
      {
        this.buttons = buttons;
      }

      public void insertUpdate(DocumentEvent e)
      {
        for (int i=0 ; i<buttons.length ; i++)
        {
          button = (DFRadioButton)buttons[i];
          button.setSelected(true);
        }
      }

      public void removeUpdate(DocumentEvent e)
      {
        for (int i=0 ; i<buttons.length ; i++)
        {
          button = (DFRadioButton)buttons[i];
          button.setSelected(true);
        }
      }

      public void changedUpdate(DocumentEvent e)
      {
      }
    }

    // Actions
    private void OKAction()
    {
      // Nothing happens unless validValues passes; validValues shows its own error dialog.
      // Otherwise the order is: copy these settings into the default dialog when this is a
      // data-set dialog with save-as-default checked and a default dialog is open; then copy them
      // into the other open dialogs if apply-to-all is checked; then send dfsetbinwidthrules to
      // MATLAB; close this dialog; and refresh the views.
      if (validValues())
      {
        // Save this instance as default
        if (dataSet != null && defaultDialog != null && fSaveAsDefaultCB.isSelected())
          defaultDialog.updateGUI(
            getRuleRB(),
            fNumBinsTF.getText(),
            fBinWidthTF.getText(),
            getBinWidthRB(),
            this.fBinWidthSpecifyTF.getText(),
            this.fApplyToAllCB.isSelected(),
            this.fSaveAsDefaultCB.isSelected());

        // Apply to the other dialogs, if necessary
        if (fApplyToAllCB.isSelected())
        {
          // The default dialog is never in these lists. The dialog that fired is skipped by
          // comparing data sets, so only other data-set dialogs are updated. Each of them gets
          // this dialog's controls and a new preview request.
          for (int i=0 ; i < fDialogs.size() ; i++)
          {
            // Cannot update the one that was fired
            if ((UDDObject)fDataSets.elementAt(i) != dataSet)
            {
              UDDObject mydataSet = (UDDObject)fDataSets.elementAt(i);
              ((DisplayBinWidth)fDialogs.elementAt(i)).
                updateGUI(
                  getRuleRB(),
                  fNumBinsTF.getText(),
                  fBinWidthTF.getText(),
                  getBinWidthRB(),
                  fBinWidthSpecifyTF.getText(),
                  fApplyToAllCB.isSelected(),
                  fSaveAsDefaultCB.isSelected());

              // The preview is computed for the other dialog's data set and shown in that dialog's
              // label through dw.
              updatePreview(
                mydataSet,
                (DisplayBinWidth)fDialogs.elementAt(i),
                getRuleRB(),
                fNumBinsTF.getText(),
                fBinWidthTF.getText(),
                getBinWidthRB(),
                fBinWidthSpecifyTF.getText());
            }
          }
        }
        // Save-as-default flag sent to MATLAB: always true for the default dialog, otherwise the
        // checkbox. It also decides whether the data panel preview is refreshed below.
        boolean ok;
        if (dataSet == null)
          ok = true;
        else
          ok = fSaveAsDefaultCB.isSelected();
        // MATLAB callback
        // dfsetbinwidthrules(dobj, rule, nbins, binWidth, ...
        //                    widthPlacement, boundary, applyToAll, saveAsDefault)
        fMatlab.fevalConsoleOutput(
          "dfswitchyard",
          new Object[] {
            "dfsetbinwidthrules",
              dataSet,
            new Double(getRuleRB()),
              fNumBinsTF.getText(),
              fBinWidthTF.getText(),
            new Double(getBinWidthRB()),
              fBinWidthSpecifyTF.getText(),
              new Boolean(fApplyToAllCB.isSelected()),
              new Boolean(ok) },
          0,
          (CompletionObserver) null);
        // Removes this dialog from the lists, or clears the default reference, and disposes it.
        // The checkbox objects can still be read afterwards to choose which views to refresh.
        deleteDisplay();
        if (fApplyToAllCB.isSelected())
          ViewData.getViewData().updateAllViewData();
        else if (dataSet != null)
          ViewData.getViewData().updateOneViewData(dataSet);

        // The data panel preview is refreshed only when defaults were saved, and only if that
        // panel exists.
        if (ok && DataPanel.getDataPanel() != null)
          DataPanel.getDataPanel().updatePreview(null);
      }
    }

    // Check for legality of values
    private boolean validValues()
    {
      // Checks all three fields and gathers every message into one buffer, shown in a single error
      // dialog. A non-empty field is checked even when its rule is not selected, while an empty
      // field is an error only when its rule is selected. For example, nbins "2.5" or "0" gives
      // badNumBins, and an empty nbins with BinWidth selected gives nothing for that field.
      boolean isValid = true;
      StringBuffer message = new StringBuffer();

      // Validate the number of bins field.  Display an error if the text field is blank while the
      // radio button is selected, or if it isn't a number or is not positive.

      String nbins = fNumBinsTF.getText().trim();
      if (nbins.equals(""))
      {
        if (fNumBinsRB.isSelected())
          message.append(df.getString("error.noNumBins"));
      }
      else
      {
        try
        {
          if ((Integer.valueOf(nbins)).intValue() <= 0)
            message.append(df.getString("error.badNumBins"));
        }
        catch (NumberFormatException e1)
        {
          message.append(df.getString("error.badNumBins"));
        }
      }

      // Validate the bin width field.  Display an error if the text field is blank while the
      // radio button is selected, or if it isn't a valid number or is not positive.

      String binWidth = fBinWidthTF.getText().trim();
      if (binWidth.equals(""))
      {
        if (fBinWidthRB.isSelected())
          message.append(df.getString("error.noBinWidth"));
      }
      else
      {
        try
        {
          if ((Double.valueOf(binWidth)).doubleValue() <= 0.0)
            message.append(df.getString("error.badBinWidth"));
        }
        catch (NumberFormatException e2)
        {
          message.append(df.getString("error.badBinWidth"));
        }
      }

      // Validate the bin boundary field.  Display an error if the text field is blank while both
      // the bin width and the boundary radio buttons are selected, or if it isn't a number.

      String binWidthBoundary = fBinWidthSpecifyTF.getText().trim();
      // An empty boundary is an error only when bin width is the rule and the specify placement is
      // chosen.
      if (binWidthBoundary.equals(""))
      {
        if (fBinWidthRB.isSelected() &&
          fBinWidthSpecifyRB.isSelected())
          message.append(df.getString("error.noBinWidthBoundary"));
      }
      else
      {
        try
        {
          // Any parseable number is accepted as a boundary, including zero and negative values.
          Double.valueOf(binWidthBoundary);
        }
        catch(NumberFormatException e3)
        {
          message.append(df.getString("error.badBinBoundary"));
        }
      }

      // Post any error messages about invalid values in the text fields.
      if (message.length() > 0)
      {
        isValid = false;

        JOptionPane.showMessageDialog(this,
          message,
          df.getString("title.invalidValues"),
          JOptionPane.ERROR_MESSAGE);
      }
      return isValid;
    }

    /**
     * Requests dfupdatebinwidthpreview with 2 outputs for the given data set at 180x180. The
     * callback prints a console message on a non-zero status. Otherwise it reads an error string
     * at index 0, and only when that string is empty does it put the image at index 1 into dw's
     * preview label. The boundary sent is read from this dialog's own field, which is the same
     * text both callers pass as binTF.
     */
    private void updatePreview(
      UDDObject thisData,
      DisplayBinWidth dw,
      int ruleRB,
      String numBins,
      String binWidth,
      int binChoiceRB,
      String binTF)
    {
      // MATLAB callback
      // preview = dfupdatebinwidthpreview(dobj, PreviewWidth, PreviewHeight, BinWidthRule, ...
      //                                    NumBins, BinWidth, WidthPlacement, Boundary)
      fMatlab.fevalConsoleOutput(
        "dfswitchyard",
        new Object[] {
          "dfupdatebinwidthpreview",
            thisData,
          new Integer(180),
          new Integer(180),
          new Double(ruleRB),
            numBins,
            binWidth,
          new Double(binChoiceRB),
            fBinWidthSpecifyTF.getText() },
        2,
        new MatlabListener() {
          public void matlabEvent(MatlabEvent e) {
            if (e.getStatus() != 0)
            {
              System.out.println("MATLAB Listener error update preview");
            }
            else
            {
              Object[] result = (Object[])e.getResult();
              String error = (String) result[0];

              if (error.equals(""))
              {
                MemoryImageSource memIS = (MemoryImageSource)result[1];
                Image image = fPreviewLabel.createImage(memIS);
                ImageIcon icon = new ImageIcon(image);
                dw.fPreviewLabel.setIcon(icon);
              }
            }
          }
        });
    }

    /**
     * Reached from Update Preview or from Enter in a field. It validates first, then previews this
     * dialog's own data set.
     */
    private void updatePreviewAction()
    {
      if (validValues())
        updatePreview(
          dataSet,
          this,
          getRuleRB(),
          fNumBinsTF.getText(),
          fBinWidthTF.getText(),
          getBinWidthRB(),
          fBinWidthSpecifyTF.getText());
    }

    // Return the RuleRB chosen
    private int getRuleRB()
    {
      // Maps the selected rule button to its code. If none is selected, it falls back to Freedman.
      if (fFreedmanRB.isSelected())
        return RULE_FREEDMAN;
      else if (fScottRB.isSelected())
        return RULE_SCOTT;
      else if (fNumBinsRB.isSelected())
        return RULE_NUM_BINS;
      else if (fIntegersRB.isSelected())
        return RULE_INTEGERS;
      else if (fBinWidthRB.isSelected())
        return RULE_WIDTH;
      else
        return RULE_FREEDMAN;
    }

    // Return the BinWidthRB chosen
    private int getBinWidthRB()
    {
      // Maps the selected placement button to its code. If neither is selected, it falls back to
      // automatic placement.
      if (fBinWidthAnyRB.isSelected())
        return RULE_WIDTH_PLACEMENT_AUTO;
      else if (fBinWidthSpecifyRB.isSelected())
        return RULE_WIDTH_PLACEMENT_SPECIFY;
      else
        return RULE_WIDTH_PLACEMENT_AUTO;
    }

    /**
     * A data-set dialog finds its own index by identity in fDialogs and removes that index from
     * both lists, keeping them aligned. The default dialog instead clears the static reference so
     * the next displayBinWidth() builds a new one. Both kinds then dispose the frame.
     */
    public void deleteDisplay()
    {
      if (dataSet != null)
      {
        int index = fDialogs.indexOf(this);
        fDataSets.removeElementAt(index);
        fDialogs.removeElementAt(index);
      }
      else
      {
        if (defaultDialog != null)
          defaultDialog = null;
      }
      this.dispose();
    }
  }


}
