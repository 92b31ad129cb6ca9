/*
 * Builds and runs a colormap editor window: a menu bar, a panel showing the index, data value, RGB
 * and HSV of the current color, an interpolation chooser, two color-limit text fields, an
 * immediate-apply check box and OK, Cancel, Apply and Help buttons. User actions go to the
 * CMEditor passed to the constructor, mostly to its model or to the object returned by its
 * getMatlabQue. The editor and model feed values back through the public setters such as
 * setFeedbackText, setColorLimitsText and setInterpModeCombo. The immediate-apply choice lives in
 * a static field, so each frame created later starts with the last choice made in any frame.
 * Minimum-size clamping only starts after setMinimumSize is called, and dispose detaches listeners
 * and clears fEditor, after which getEditor returns null.
 */
package com.mathworks.page.cmapeditor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

//******************************************************************************

public class CMEditFrame extends MJFrame {

    /**
     * Type codes for the two color-limit fields. They are passed as the first argument of the
     * model's setColorLimits, and setColorLimitsText compares against CMIN_INDEX, so any other
     * index there writes the max field.
     */
    private static int CMIN_INDEX = 0;
    private static int CMAX_INDEX = 1;

    /**
     * Shared by all instances. The constructor hands it to the editor and to the check box, and
     * CheckBoxListener rewrites it, so the last toggle in any frame becomes the default for the
     * next frame. MinMaxNumberChangedListener also reads it directly to decide whether a valid
     * limit goes to the model at once.
     */
    private static boolean sImmediateApply = true;

    /**
     * Assigned in the constructor and set to null by dispose. Almost every handler below
     * dereferences it, so it is only usable between construction and dispose.
     */
    private CMEditor fEditor;

    private MJMenuBar fMenuBar = new MJMenuBar();

    /**
     * Holds the OK, Cancel, Apply and Help buttons in one row, and carries the focus policy whose
     * first component is OK.
     */
    private MJPanel fAocPanel = new MJPanel();

    private CMExitAction fExitAction;
    private CMEditFrameFileAction fDeleteAction;
    private CMEditFrameFileAction fColorAction;
    private CMEditFrameFileAction fCmapeditHelpAction;

    /**
     * One action per entry of the standard-colormap submenu, 17 in all, in the order the submenu
     * shows them. dispose clears each slot.
     */
    private CMEditFrameFileAction[] fCmapAction;

    private MJButton fHelpButton;
    private MJLabel fCminLabel;
    private MJLabel fCmaxLabel;
    private MinMaxTextField fCminText;
    private MinMaxTextField fCmaxText;
    private MJLabel fRtext;
    private MJLabel fGtext;
    private MJLabel fBtext;
    private MJLabel fHtext;
    private MJLabel fStext;
    private MJLabel fVtext;
    private MJLabel fItext;
    private MJLabel fCtext;
    private MJButton fOkButton;
    private MJButton fCancelButton;
    private MJButton fApplyButton;
    private MJCheckBox fAutoCheck;
    private MJComboBox fInterpCmapCombo;
    private ActionListener fInterpCmapComboListener;

    /**
     * Read by the combo listener. setInterpModeCombo clears it while it selects an item from code,
     * so a selection pushed in from outside is not sent back to processNewCspace.
     */
    private boolean fInterpmodePerformAction = true;

    /**
     * PanelListener keeps its own reference to this frame and drops it in its own dispose, which
     * this frame's dispose calls.
     */
    private PanelListener fPanelListener = new PanelListener(this);
    private CheckBoxListener fCheckListener = new CheckBoxListener();
    private WindowHandler fWindowHandler = new WindowHandler();

    /**
     * Both stay null until setMinimumSize runs. resize reads them, but it can only be reached
     * through the listener that setMinimumSize installs, so they are set before first use. resize
     * refreshes fOldBounds after every event.
     */
    private Dimension fMinSize = null;
    private Rectangle fOldBounds = null;
    private ResizeListener fResizeListener;

    //******************************************************************************
    // Constructor
    //******************************************************************************

    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.page.cmapeditor.resources.RES_CMEdit");
    
    /**
     * Builds the menus and the lower panel in an order that matters: fEditor is assigned before
     * setAutoUpdate is called on it, and all eight feedback labels are created before
     * setFeedbackTextBlank writes to them. The finished data panel goes into the SOUTH region of a
     * BorderLayout, and nothing is put in the other regions here.
     */
    public CMEditFrame(String title, CMEditor ed) {

        // Set position and size of window
        Dimension d = getToolkit().getScreenSize();
        // Places the window at one third of the screen width and one quarter of its height; on a
        // 1920x1080 screen this gives x=640 and y=270. The width is the data panel width (64 *
        // CMED.CELL_W + 2 * CMED.X0) plus 15 pixels, and the height is fixed at 375.
        setBounds(d.width / 3, d.height / 4, 64 * CMED.CELL_W + 2 * CMED.X0 + 15, 375);

        // User must press the specific close button to do something...
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE the system does not hide the window. This handler's
        // windowClosing calls close(), which passes the request to the editor's queue instead.
        addWindowListener(fWindowHandler);

        // Save the given editor
        fEditor = ed;

        // Use the last chosen immediate apply setting
        fEditor.setAutoUpdate(sImmediateApply);

        // Set new title for frame
        setTitle(title);

        //make the menus
        this.setJMenuBar(fMenuBar);

        // Get menu shortcut key mask
        int menuShortcutKeyMask = 2;
        // getMenuShortcutKeyMask throws HeadlessException when no display is available. The empty
        // catch keeps the preset mask, so the key strokes below can still be built.
        try {
            menuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        }
        catch (HeadlessException e) {}

        //File menu
        MJMenu fileMenu = new MJMenu(sRes.getString("cmedit.file"));
        fileMenu.setName("cmedit.file");
        fExitAction = new CMExitAction(sRes.getString("cmedit.exit"));
        sRes.getString("cmedit.exittip");
        addMenuItem(fileMenu, fExitAction);

        // Edit menu
        MJMenu editMenu = new MJMenu(sRes.getString("cmedit.edit"));
        editMenu.setName("cmedit.edit");
        // Both edit actions combine the shortcut mask with X or B, and addMenuItem copies that
        // accelerator onto the menu item. Their enabled state is switched later by
        // setDeleteNodeEnabled and setEditColorEnabled.
        fDeleteAction = new CMEditFrameFileAction(sRes.getString("cmedit.delete"), KeyStroke.getKeyStroke(KeyEvent.VK_X, menuShortcutKeyMask), sRes.getString("cmedit.deletetip"));
        fColorAction = new CMEditFrameFileAction(sRes.getString("cmedit.editmarkercolor"), KeyStroke.getKeyStroke(KeyEvent.VK_B, menuShortcutKeyMask), sRes.getString("cmedit.editmarkercolortip"));
        addMenuItem(editMenu, fDeleteAction);
        addMenuItem(editMenu, fColorAction);

        //Tools menu
        MJMenu toolsMenu = new MJMenu(sRes.getString("cmedit.tools"));
        toolsMenu.setName("cmedit.tools");
        MJMenu stdCmapMenu = new MJMenu(sRes.getString("cmedit.standardcolormaps"));
        stdCmapMenu.setName("cmedit.standardcolormaps");
        toolsMenu.add(stdCmapMenu);
        // The array length must match the 17 assignments that follow, and the loop adds the
        // actions to the submenu in array order. Each action's name is its localized label, and
        // CMEditFrameFileAction.actionPerformed picks a colormap by comparing the menu item's
        // action command with these same resource strings.
        fCmapAction = new CMEditFrameFileAction[17];
        fCmapAction[0] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.autumn"), sRes.getString("cmeditmaptips.autumn"));
        fCmapAction[1] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.bone"), sRes.getString("cmeditmaptips.bone"));
        fCmapAction[2] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.colorcube"), sRes.getString("cmeditmaptips.colorcube"));
        fCmapAction[3] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.cool"), sRes.getString("cmeditmaptips.cool"));
        fCmapAction[4] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.copper"), sRes.getString("cmeditmaptips.copper"));
        fCmapAction[5] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.flag"), sRes.getString("cmeditmaptips.flag"));
        fCmapAction[6] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.gray"), sRes.getString("cmeditmaptips.gray"));
        fCmapAction[7] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.hot"), sRes.getString("cmeditmaptips.hot"));
        fCmapAction[8] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.hsv"), sRes.getString("cmeditmaptips.hsv"));
        fCmapAction[9] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.jet"), sRes.getString("cmeditmaptips.jet"));
        fCmapAction[10] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.lines"), sRes.getString("cmeditmaptips.lines"));
        fCmapAction[11] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.pink"), sRes.getString("cmeditmaptips.pink"));
        fCmapAction[12] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.prism"), sRes.getString("cmeditmaptips.prism"));
        fCmapAction[13] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.spring"), sRes.getString("cmeditmaptips.spring"));
        fCmapAction[14] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.summer"), sRes.getString("cmeditmaptips.summer"));
        fCmapAction[15] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.white"), sRes.getString("cmeditmaptips.white"));
        fCmapAction[16] = new CMEditFrameFileAction(sRes.getString("cmeditmaps.winter"), sRes.getString("cmeditmaptips.winter"));

        for (CMEditFrameFileAction action : fCmapAction) {
            addMenuItem(stdCmapMenu, action);
        }

        //Help menu
        MJMenu helpMenu = new MJMenu(sRes.getString("cmedit.help"));
        helpMenu.setName("cmedit.help");
        fCmapeditHelpAction = new CMEditFrameFileAction(sRes.getString("cmedit.cmedithelp"), sRes.getString("cmedit.cmedithelptip"));
        addMenuItem(helpMenu, fCmapeditHelpAction);

        MJPanel dataPanel = new MJPanel();
        // The width equals the frame width set above minus 15 pixels, and the height is 210.
        // Because the panel sits in BorderLayout's SOUTH region, its preferred height sets the
        // height of that region.
        Dimension dataPanelSize = new Dimension(64 * CMED.CELL_W + 2 * CMED.X0, 210);
        dataPanel.setPreferredSize(dataPanelSize);
        dataPanel.setMinimumSize(dataPanelSize);
        dataPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(2,0,5,10)));

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        dataPanel.setLayout(gbl);

        GridBagLayout cInfoGBL = new GridBagLayout();
        GridBagConstraints cInfoC = new GridBagConstraints();
        MJPanel cInfoPanel = new MJPanel();
        cInfoPanel.setLayout(cInfoGBL);
        cInfoPanel.setMinimumSize(new Dimension(310,90));

        // One GridBagLayout and one constraints object are shared by the index, RGB and HSV
        // subpanels. GridBagLayout stores its own copy of the constraints for each added
        // component, so changing dataC after an add does not move components that are already
        // placed.
        GridBagLayout dataGBL = new GridBagLayout();
        GridBagConstraints dataC = new GridBagConstraints();
        dataC.gridwidth = 1;
        dataC.gridheight = 1;
        dataC.weightx = 0;
        dataC.weighty = 0;
        dataC.fill = GridBagConstraints.NONE;
        dataC.insets = new Insets(0,2,0,2);

        // Set up Index and C Data
        MJPanel indexPanel = new MJPanel();
        indexPanel.setLayout(dataGBL);

        MJLabel indexLabel = new MJLabel(sRes.getString("cmeditpanel.index"));
        indexLabel.setName("cmeditpanel.index");
        indexLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        indexLabel.setPreferredSize(new Dimension(50, 20));
        indexLabel.setMinimumSize(new Dimension(50, 20));
        dataC.gridx = 0;
        dataC.gridy = 0;
        dataC.anchor = GridBagConstraints.EAST;
        indexPanel.add(indexLabel, dataC);

        // fItext and fCtext show the index and data value written by setFeedbackText. The 75-pixel
        // width, wider than the RGB and HSV value labels, leaves room for formatted values such as
        // 1.2346E3.
        fItext = new MJLabel();
        fItext.setPreferredSize(new Dimension(75, 20));
        fItext.setMinimumSize(new Dimension(75, 20));
        dataC.gridx = 1;
        dataC.gridy = 0;
        dataC.anchor = GridBagConstraints.WEST;
        indexPanel.add(fItext, dataC);

        MJLabel CdataLabel = new MJLabel(sRes.getString("cmeditpanel.cdata"));
        CdataLabel.setName("cmeditpanel.cdata");
        CdataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        CdataLabel.setPreferredSize(new Dimension(50, 20));
        CdataLabel.setMinimumSize(new Dimension(50, 20));
        dataC.gridx = 0;
        dataC.gridy = 1;
        dataC.anchor = GridBagConstraints.EAST;
        indexPanel.add(CdataLabel, dataC);

        fCtext = new MJLabel();
        fCtext.setPreferredSize(new Dimension(75, 20));
        fCtext.setMinimumSize(new Dimension(75, 20));
        dataC.gridx = 1;
        dataC.gridy = 1;
        dataC.anchor = GridBagConstraints.WEST;
        indexPanel.add(fCtext, dataC);

        // cInfoPanel puts its three subpanels side by side: index and data at column 0, RGB at
        // column 2 and HSV at column 4, each two columns wide.
        cInfoC.gridx = 0;
        cInfoC.gridy = 0;
        cInfoC.gridwidth = 2;
        cInfoC.gridheight = 2;
        cInfoC.weightx = 0;
        cInfoC.weighty = 0;
        cInfoC.fill = GridBagConstraints.NONE;
        cInfoC.anchor = GridBagConstraints.WEST;
        cInfoPanel.add(indexPanel, cInfoC);

        // Set up r, g, and b info
        MJPanel RGBPanel = new MJPanel();
        RGBPanel.setLayout(dataGBL);

        MJLabel rLabel = new MJLabel(sRes.getString("cmeditpanel.r"));
        rLabel.setName("cmeditpanel.r");
        rLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        rLabel.setPreferredSize(new Dimension(40, 20));
        dataC.gridx = 0;
        dataC.gridy = 0;
        dataC.anchor = GridBagConstraints.EAST;
        RGBPanel.add(rLabel, dataC);

        fRtext = new MJLabel();
        fRtext.setPreferredSize(new Dimension(50, 20));
        dataC.gridx = 1;
        dataC.gridy = 0;
        dataC.anchor = GridBagConstraints.WEST;
        RGBPanel.add(fRtext, dataC);

        MJLabel gLabel = new MJLabel(sRes.getString("cmeditpanel.g"));
        gLabel.setName("cmeditpanel.g");
        gLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        gLabel.setPreferredSize(new Dimension(40, 20));
        dataC.gridx = 0;
        dataC.gridy = 1;
        dataC.anchor = GridBagConstraints.EAST;
        RGBPanel.add(gLabel, dataC);

        fGtext = new MJLabel();
        fGtext.setPreferredSize(new Dimension(50, 20));
        dataC.gridx = 1;
        dataC.gridy = 1;
        dataC.anchor = GridBagConstraints.WEST;
        RGBPanel.add(fGtext, dataC);

        MJLabel bLabel = new MJLabel(sRes.getString("cmeditpanel.b"));
        bLabel.setName("cmeditpanel.b");
        bLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        bLabel.setPreferredSize(new Dimension(40, 20));
        dataC.gridx = 0;
        dataC.gridy = 2;
        dataC.anchor = GridBagConstraints.EAST;
        RGBPanel.add(bLabel, dataC);

        fBtext = new MJLabel();
        fBtext.setPreferredSize(new Dimension(50, 20));
        dataC.gridx = 1;
        dataC.gridy = 2;
        dataC.anchor = GridBagConstraints.WEST;
        RGBPanel.add(fBtext, dataC);

        cInfoC.gridx = 2;
        cInfoC.gridy = 0;
        cInfoC.gridwidth = 2;
        cInfoC.gridheight = 3;
        cInfoC.weightx = 0;
        cInfoC.weighty = 0;
        cInfoC.fill = GridBagConstraints.NONE;
        cInfoC.anchor = GridBagConstraints.WEST;
        cInfoPanel.add(RGBPanel, cInfoC);

        // Set up h, s, and v info
        MJPanel HSVPanel = new MJPanel();
        HSVPanel.setLayout(dataGBL);

        MJLabel hLabel = new MJLabel(sRes.getString("cmeditpanel.h"));
        hLabel.setName("cmeditpanel.h");
        hLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        hLabel.setPreferredSize(new Dimension(40, 20));
        // dataC still holds the values left from the RGB panel, so each field is reset before
        // every add. Between adds only gridx, gridy and anchor actually change.
        dataC.gridx = 0;
        dataC.gridy = 0;
        dataC.gridwidth = 1;
        dataC.gridheight = 1;
        dataC.weightx = 0;
        dataC.weighty = 0;
        dataC.fill = GridBagConstraints.NONE;

        dataC.anchor = GridBagConstraints.EAST;
        HSVPanel.add(hLabel, dataC);

        fHtext = new MJLabel();
        fHtext.setPreferredSize(new Dimension(50, 20));
        dataC.gridx = 1;
        dataC.gridy = 0;
        dataC.gridwidth = 1;
        dataC.gridheight = 1;
        dataC.weightx = 0;
        dataC.weighty = 0;
        dataC.fill = GridBagConstraints.NONE;

        dataC.anchor = GridBagConstraints.WEST;
        HSVPanel.add(fHtext, dataC);

        MJLabel sLabel = new MJLabel(sRes.getString("cmeditpanel.s"));
        sLabel.setName("cmeditpanel.s");
        sLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        sLabel.setPreferredSize(new Dimension(40, 20));
        dataC.gridx = 0;
        dataC.gridy = 1;
        dataC.gridwidth = 1;
        dataC.gridheight = 1;
        dataC.weightx = 0;
        dataC.weighty = 0;
        dataC.fill = GridBagConstraints.NONE;

        dataC.anchor = GridBagConstraints.EAST;
        HSVPanel.add(sLabel, dataC);

        fStext = new MJLabel();
        fStext.setPreferredSize(new Dimension(50, 20));
        dataC.gridx = 1;
        dataC.gridy = 1;
        dataC.gridwidth = 1;
        dataC.gridheight = 1;
        dataC.weightx = 0;
        dataC.weighty = 0;
        dataC.fill = GridBagConstraints.NONE;

        dataC.anchor = GridBagConstraints.WEST;
        HSVPanel.add(fStext, dataC);

        MJLabel vLabel = new MJLabel(sRes.getString("cmeditpanel.v"));
        vLabel.setName("cmeditpanel.v");
        vLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        vLabel.setPreferredSize(new Dimension(40, 20));
        dataC.gridx = 0;
        dataC.gridy = 2;
        dataC.gridwidth = 1;
        dataC.gridheight = 1;
        dataC.weightx = 0;
        dataC.weighty = 0;
        dataC.fill = GridBagConstraints.NONE;
        dataC.anchor = GridBagConstraints.EAST;

        HSVPanel.add(vLabel, dataC);

        fVtext = new MJLabel();
        fVtext.setPreferredSize(new Dimension(50, 20));
        dataC.gridx = 1;
        dataC.gridy = 2;
        dataC.gridwidth = 1;
        dataC.gridheight = 1;
        dataC.weightx = 0;
        dataC.weighty = 0;
        dataC.fill = GridBagConstraints.NONE;

        dataC.anchor = GridBagConstraints.WEST;
        HSVPanel.add(fVtext, dataC);

        cInfoC.gridx = 4;
        cInfoC.gridy = 0;
        cInfoC.gridwidth = 2;
        cInfoC.gridheight = 3;
        cInfoC.weightx = 0;
        cInfoC.weighty = 0;
        cInfoC.fill = GridBagConstraints.NONE;
        cInfoC.anchor = GridBagConstraints.WEST;
        cInfoPanel.add(HSVPanel, cInfoC);
        cInfoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    sRes.getString("cmeditpanel.currentcolorinfo")));

        // cInfoPanel spans columns 0 to 5 and rows 0 to 2 of the data panel. The spacer,
        // interpolation, limit and button rows below start at row 3.
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 6;
        c.gridheight = 3;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        dataPanel.add(cInfoPanel, c);

        // Must run after all eight feedback labels exist, because it sets the text of each one.
        setFeedbackTextBlank(); // Fill in data text infos with blank data

        // Blank Space
        c.weightx = 0;
        // The strut is added with the same constraints as cInfoPanel, so it goes into that panel's
        // grid area rather than into a new row.
        dataPanel.add(Box.createVerticalStrut(10), c);

        // Put a blank
        MJLabel blank = new MJLabel();
        // A 5-pixel-high spacer that fills row 3 between the color info and the controls.
        blank.setPreferredSize(new Dimension(100, 5));
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        dataPanel.add(blank, c);

        // Interpolation options:
        MJLabel interpLabel = new MJLabel(sRes.getString("cmeditpanel.interplab"));
        interpLabel.setName("cmeditpanel.interplab");
        interpLabel.setToolTipText(sRes.getString("cmeditpanel.interplabtip"));
        interpLabel.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 2;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        dataPanel.add(interpLabel, c);

        c.weightx = 0;
        dataPanel.add(Box.createVerticalStrut(5), c);

        //set up combo box
        String[] list = new String[2];
        // Items are stored at the indices named by the color-space constants, so the selected
        // index of the combo is itself the color-space code. Both constants must be 0 or 1 and
        // must differ; otherwise the store fails or one slot stays null.
        list[CMEditModel.CSPACE_RGB] = sRes.getString("cmeditpanel.interprgb");
        list[CMEditModel.CSPACE_HSV] = sRes.getString("cmeditpanel.interphsv");

        fInterpCmapCombo = new MJComboBox(list);
        fInterpCmapCombo.setName("cmeditpanel.interp");
        fInterpCmapCombo.setEditable(false);

        // Add listener for combo
        fInterpCmapComboListener = new ActionListener() {
            // Acts only while fInterpmodePerformAction is true, so programmatic selections are
            // ignored. The selected index is passed straight to processNewCspace as the
            // color-space code. The wait cursor is shown before that call and the default cursor
            // is put back after it returns, both on the calling thread.
            public void actionPerformed(ActionEvent evt) {
                if (fInterpmodePerformAction) {
                    CMEditFrame.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    final int selectedIndex = fInterpCmapCombo.getSelectedIndex();
                        fEditor.getModel().processNewCspace(selectedIndex);
                    // restore the default cursor
                    CMEditFrame.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        };
        // The listener is kept in a field so that dispose can remove this exact instance.
        fInterpCmapCombo.addActionListener(fInterpCmapComboListener);

        c.gridx = 1;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 2;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        dataPanel.add(fInterpCmapCombo, c);

        c.weightx = 0;
        dataPanel.add(Box.createVerticalStrut(10), c);

        // Put a blank
        blank = new MJLabel();
        blank.setPreferredSize(new Dimension(75, 25));
        c.gridx = 2;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 2;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        dataPanel.add(blank, c);

        // The min label and field sit in row 4 and the max label and field in row 5, in columns 3
        // and 4, to the right of the interpolation chooser, which spans both rows.
        fCminLabel = new MJLabel(sRes.getString("cmeditpanel.cminlab"));
        fCminLabel.setName("cmeditpanel.cminlab");
        fCminLabel.setToolTipText(sRes.getString("cmeditpanel.cmintip"));
        c.gridx = 3;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        dataPanel.add(fCminLabel, c);

        c.weightx = 0;
        dataPanel.add(Box.createVerticalStrut(5), c);

        // Listener for valid number changes in cmin and cmax
        MinMaxNumberChangedListener minMaxAl = new MinMaxNumberChangedListener();

        // Construct Cmin text
        fCminText = new MinMaxTextField(CMIN_INDEX);
        // Both fields share one MinMaxNumberChangedListener, which tells the two apart by getType
        // (CMIN_INDEX or CMAX_INDEX).
        fCminText.setToolTipText(sRes.getString("cmeditpanel.cmintip"));
        fCminText.addNumberChangedListener(minMaxAl);
        fCminText.setName("cmeditpanel.cmintext");
        c.gridx = 4;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        dataPanel.add(fCminText, c);

        c.weightx = 0;
        dataPanel.add(Box.createVerticalStrut(5), c);

        fCmaxLabel = new MJLabel(sRes.getString("cmeditpanel.cmaxlab"));
        fCmaxLabel.setName("cmeditpanel.cmaxlab");
        fCmaxLabel.setToolTipText(sRes.getString("cmeditpanel.cmaxtip"));
        c.gridx = 3;
        c.gridy = 5;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        dataPanel.add(fCmaxLabel, c);

        c.weighty = 0;
        dataPanel.add(Box.createHorizontalStrut(10), c);

        // Construct Cmax text
        fCmaxText = new MinMaxTextField(CMAX_INDEX);
        fCmaxText.setToolTipText(sRes.getString("cmeditpanel.cmaxtip"));
        fCmaxText.addNumberChangedListener(minMaxAl);
        fCmaxText.setName("cmeditpanel.cmaxtext");
        c.gridx = 4;
        c.gridy = 5;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        dataPanel.add(fCmaxText, c);

        // Put a blank
        blank = new MJLabel();
        blank.setPreferredSize(new Dimension(100, 15));
        c.gridx = 0;
        c.gridy = 6;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        dataPanel.add(blank, c);

        //Always Apply
        fAutoCheck = new MJCheckBox(sRes.getString("cmeditpanel.immedapply"), sImmediateApply);
        // The box starts from the static setting, the same value given to setAutoUpdate earlier in
        // the constructor, so the box and the editor agree when the frame opens.
        fAutoCheck.setName("cmeditpanel.immedapply");
        fAutoCheck.setActionCommand("Immediate Apply");
        fAutoCheck.addItemListener(fCheckListener);
        c.gridx = 0;
        c.gridy = 7;
        c.gridwidth = 1;
        c.gridheight = 2;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        dataPanel.add(fAutoCheck, c);

        c.weighty = 0;
        dataPanel.add(Box.createHorizontalStrut(10), c);

        // One row of four equal cells with 5-pixel gaps, one cell for each button added below.
        fAocPanel.setLayout(new GridLayout(1, 4, 5, 5));

        fOkButton = new MJButton(sRes.getString("cmeditpanel.ok"));
        fOkButton.setName("cmeditpanel.ok");
        // The action commands OK, Cancel, Apply and Help are fixed strings that
        // PanelListener.actionPerformed tests for. The button labels come from the resource bundle
        // and can change without breaking that dispatch.
        fOkButton.setActionCommand("OK");
        fOkButton.setDefaultCapable(true);
        fOkButton.addActionListener(fPanelListener);
        fAocPanel.add(fOkButton);
        // The policy reports OK as the first component of fAocPanel. dispose sets the panel's
        // policy back to null.
        MyFocusTraversalPolicy focusPolicy = new MyFocusTraversalPolicy(fOkButton);
        fAocPanel.setFocusTraversalPolicy(focusPolicy);

        fCancelButton = new MJButton(sRes.getString("cmeditpanel.cancel"));
        fCancelButton.setName("cmeditpanel.cancel");
        fCancelButton.setActionCommand("Cancel");
        fCancelButton.addActionListener(fPanelListener);
        fAocPanel.add(fCancelButton);

        fApplyButton = new MJButton(sRes.getString("cmeditpanel.apply"));
        fApplyButton.setName("cmeditpanel.apply");
        fApplyButton.setActionCommand("Apply");
        fApplyButton.addActionListener(fPanelListener);
        fAocPanel.add(fApplyButton);

        fHelpButton = new MJButton(sRes.getString("cmeditpanel.help"));
        fHelpButton.setName("cmeditpanel.help");
        fHelpButton.setActionCommand("Help");
        fHelpButton.addActionListener(fPanelListener);
        fAocPanel.add(fHelpButton);

        c.gridx = 1;
        c.gridy = 7;
        c.gridwidth = 4;
        c.gridheight = 2;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        dataPanel.add(fAocPanel, c);

        // create layout
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(dataPanel, BorderLayout.SOUTH);

        // Menus appear on the bar left to right in the order they are added here. The bar itself
        // was installed near the start of the constructor.
        fMenuBar.add(fileMenu);
        fMenuBar.add(editMenu);
        fMenuBar.add(toolsMenu);
        fMenuBar.add(helpMenu);
    }

    //******************************************************************************
    // Returns the current editor
    //******************************************************************************

    public CMEditor getEditor() {
        // Returns null once dispose has run.
        return fEditor;
    }

    /**
     * Receives events from a MinMaxTextField only after its text has parsed as a double. With
     * immediate apply on and the limits in order, only the changed limit is sent: typing 0.5 in
     * the min field while max holds 2 calls setColorLimits(CMIN_INDEX, 0.5). If the other field is
     * empty or does not parse, validateMinMaxOrder still returns true and the value is sent
     * anyway. With immediate apply off nothing is sent here, and the limits reach the model later
     * through processText.
     */
    private class MinMaxNumberChangedListener implements ActionListener {

        public void actionPerformed(ActionEvent evt) {
            MinMaxTextField src = (MinMaxTextField) evt.getSource();
            if (validateMinMaxOrder(false)) {
                if (sImmediateApply) {
                    double newValue = Double.parseDouble(src.getText());
                    fEditor.getModel().setColorLimits(src.getType(), newValue);
                }
            }
        }
    }

    /**
     * Text field for one color limit. It checks its text when focus leaves it or when Enter is
     * pressed, and on success notifies one number-changed listener. Only one listener is held, so
     * a second call to addNumberChangedListener replaces the first.
     */
    private class MinMaxTextField extends MJTextField {

        private FocusListener fFocusListener;
        private ActionListener fActionListener;
        private int fTextFieldType;
        private ActionListener fNumberChangedListener;

        public MinMaxTextField(int textFieldType) {
            setColumns(8);

            fTextFieldType = textFieldType;

            fFocusListener = new FocusListener() {
                public void focusLost(FocusEvent evt) {
                    validateText();
                }

                public void focusGained(FocusEvent evt) {
                }
            };
            addFocusListener(fFocusListener);

            fActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // The focus listener is taken off while the text is checked and put back
                    // afterwards. If focus moves away during the check, for example to an error
                    // dialog, focusLost does not start a second check of the same text.
                    removeFocusListener(fFocusListener);
                    validateText();
                    addFocusListener(fFocusListener);
                }
            };
            addActionListener(fActionListener);
        }

        public int getType() {
            return fTextFieldType;
        }

        public void addNumberChangedListener(ActionListener a) {
            fNumberChangedListener = a;
        }

        /**
         * Detaches the two listeners added in the constructor. The number-changed listener
         * reference is kept.
         */
        public void removeListeners() {
            removeFocusListener(fFocusListener);
            removeActionListener(fActionListener);
        }

        /**
         * Returns true for empty or parseable text and false otherwise. An empty field resets the
         * model's color limits and returns true without notifying the listener. Text such as "abc"
         * shows a parse error, resets the limits and returns false. Text such as " 1e3 " parses
         * (Double.parseDouble trims whitespace and accepts exponents), so the listener fires and
         * true is returned.
         */
        public boolean validateText() {
            boolean valid = true;
            String textValue = getText();
            if (textValue.length() == 0) {
                // The null checks let an empty or invalid field be handled even when fEditor has
                // already been cleared by dispose.
                if (fEditor != null && fEditor.getModel() != null) {
                    fEditor.getModel().resetColorLimits();
                }
                return valid;
            }
            try {
                Double.parseDouble(textValue);
            } catch (NumberFormatException nfe) {
                // The rejected text is passed as the only format argument of the localized
                // parse-error message.
                String message = MessageFormat.format(PropertyEditorResources.getBundle().getString("PropertyControl.error.parse"), textValue);
                valid = false;
                ErrorHandler.showSimpleError(message, CMEditFrame.this);
                if (fEditor != null && fEditor.getModel() != null) {
                    fEditor.getModel().resetColorLimits();
                }
            }
            if (valid && fNumberChangedListener != null) {
                // The event id 0 and the command string are not read by
                // MinMaxNumberChangedListener, which only uses the event source.
                fNumberChangedListener.actionPerformed(new ActionEvent(this, 0, "Number changed"));
            }
            return valid;
        }
    }

    /**
     * Checks that min does not exceed max. If assign is true and the order holds, it also writes
     * both limits to the model: min "0" and max "1" lead to setColorLimits(CMIN_INDEX, 0.0) and
     * setColorLimits(CMAX_INDEX, 1.0). If either field fails to parse, for example because it is
     * empty, the exception is swallowed, nothing is written and true is returned.
     */
    private boolean validateMinMaxOrder(boolean assign) {
        boolean valid = true;
        try {
            double min = Double.parseDouble(fCminText.getText());
            double max = Double.parseDouble(fCmaxText.getText());
            // The test is strict, so equal limits such as 3 and 3 pass. Min 5 with max 2 resets
            // the model's limits, shows the bad-order message and returns false.
            if (min > max) {
                fEditor.getModel().resetColorLimits();
                String message = PropertyEditorResources.getBundle().getString("PropertyControl.error.badorder");
                ErrorHandler.showSimpleError(message, this);
                valid = false;
            } else if (assign) {
                fEditor.getModel().setColorLimits(CMIN_INDEX, min);
                fEditor.getModel().setColorLimits(CMAX_INDEX, max);
            }
        } catch (NumberFormatException nfe) {
            // Do nothing
        }
        return valid;
    }

    //******************************************************************************
    private boolean disposed = false;

    /**
     * The runnable in setColorLimitsEnabled reads this to skip its updates once the frame has been
     * disposed.
     */
    public boolean isDisposed() {
        return disposed;
    }
    
    /**
     * The disposed flag makes a second call return at once. Teardown clears fEditor, removes every
     * listener this class added by reference, releases the action references and menu contents,
     * strips mouse-wheel listeners from the root pane, detaches the root pane from its parent and
     * only then calls super.dispose.
     */
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        fEditor = null;
        // If setMinimumSize was never called, fResizeListener is null here; AWT's
        // removeComponentListener ignores a null argument.
        removeComponentListener(fResizeListener);
        fResizeListener = null;
        fInterpCmapCombo.removeActionListener(fInterpCmapComboListener);
        fInterpCmapComboListener = null;
        fCminText.removeListeners();
        fCmaxText.removeListeners();
        fOkButton.removeActionListener(fPanelListener);
        fCancelButton.removeActionListener(fPanelListener);
        fApplyButton.removeActionListener(fPanelListener);
        fHelpButton.removeActionListener(fPanelListener);
        fPanelListener.dispose();
        fPanelListener = null;
        removeWindowListener(fWindowHandler);
        fWindowHandler = null;
        // After fWindowHandler is removed by reference, all remaining window listeners are removed
        // as well, including any added elsewhere.
        WindowListener[] listeners = getWindowListeners();
        for (WindowListener listener : listeners) {
            removeWindowListener(listener);
        }
        fAutoCheck.removeItemListener(fCheckListener);
        fCheckListener = null;
        fCmapeditHelpAction = null;
        fColorAction = null;
        fDeleteAction = null;
        fExitAction = null;
        for (int i = 0; i < fCmapAction.length; i++) {
            fCmapAction[i] = null;
        }
        fMenuBar.removeAll();
        fAocPanel.setFocusTraversalPolicy(null);
        Component rootPane = getRootPane();
        MouseWheelListener[] wheel = rootPane.getMouseWheelListeners();
        for (MouseWheelListener listener : wheel) {
            rootPane.removeMouseWheelListener(listener);
        }
        rootPane.getParent().remove(rootPane);
        super.dispose();
    }

    /**
     * Keeps the editor's auto-update flag and the static default in step with the check box.
     * Events from any other item source are ignored.
     */
    public class CheckBoxListener implements ItemListener {

        public void itemStateChanged(ItemEvent evt) {
            if (evt.getItemSelectable() == fAutoCheck) {
                if (evt.getStateChange() == ItemEvent.DESELECTED) {
                    fEditor.setAutoUpdate(false);
                    CMEditFrame.sImmediateApply = false;
                } else if (evt.getStateChange() == ItemEvent.SELECTED) {
                    fEditor.setAutoUpdate(true);
                    CMEditFrame.sImmediateApply = true;
                }
            }
        }
    }
    //******************************************************************************
    // Set Color Limits text in CMEDITFRAME
    //******************************************************************************

    public void setColorLimitsText(int index, double val) {
        // Rounds to 4 decimal places before display: 0.123456 times 10000 is 1234.56, which rounds
        // to 1235, giving 0.1235. Double.toString then prints the result, so 0.00004 rounds to 0.0
        // and becomes "0.0", and 12345678.9 becomes "1.23456789E7", which validateText can still
        // parse.
        double nval = val;

        // sets val to be 4 decimal places
        double factor = Math.pow(10, 4);
        nval = Math.round(nval * factor) / factor;
        String numString = Double.toString(nval);
        if (index == CMIN_INDEX) {
            fCminText.setText(numString);
        } else {
            fCmaxText.setText(numString);
        }
    }

    //******************************************************************************
    private MJMenuItem addMenuItem(MJMenu menu, MJAbstractAction action) {
        // The item's name is copied from the action so the item can be found by name. The returned
        // item is the one already added to the menu.
        MJMenuItem mi = new MJMenuItem(action);
        mi.setName(action.getName());
        menu.add(mi);

        // Replicate the action's accelerator (if any) in the menu item.
        KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        if (keyStroke != null) {
            mi.setAccelerator(keyStroke);
        }

        // Setting the icon to null overrides the icon from the action.
        mi.setIcon(null);

        return mi;
    }

    /**
     * Shows the help topic cmapeditor_ref from the map file that MLHelpServices.getMapfileName
     * resolves. Both the Help button and the help menu action call it.
     */
    static void displayCmapEditorHelp() {
        MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "ref"), "cmapeditor_ref");
    }

    //******************************************************************************
    // Fill in data text infos
    //******************************************************************************

    public void setFeedbackText(int index, double colorValue, float r, float g, float b, float h, float s, float v) {

        int i = index;

        // Index
        String tempString = Integer.toString(i);
        tempString = tempString.trim();
        fItext.setText(tempString);

        NumberFormat nf = NumberFormat.getInstance();
        // Modify the expressability of C according to its value
        if ((colorValue < .001) || (colorValue > 999)) { // Exponential representation
            nf.setMaximumFractionDigits(4);
            nf.setMaximumIntegerDigits(1);
            ((DecimalFormat) nf).applyPattern("0.####E0");
        } else { // decimal representation
            nf.setMaximumFractionDigits(4);
            nf.setMaximumIntegerDigits(3);
            ((DecimalFormat) nf).applyPattern("0.0000");
        }

        String tempCString = nf.format(colorValue);
        fCtext.setText(tempCString);

        // Change Red, Green, and Blue to integer strings and round
        int red = Math.round(255 * r);
        int green = Math.round(255 * g);
        int blue = Math.round(255 * b);

        // Change Hue, Saturation, and Value to integer strings and round
        int hue = Math.round(360 * h);
        int sat = Math.round(100 * s);
        int val = Math.round(100 * v);

        // RGB
        tempString = Integer.toString(red);
        tempString = tempString.trim();
        fRtext.setText(tempString);
        tempString = Integer.toString(green);
        tempString = tempString.trim();
        fGtext.setText(tempString);
        tempString = Integer.toString(blue);
        tempString = tempString.trim();
        fBtext.setText(tempString);

        // HSV
        tempString = Integer.toString(hue);
        tempString = tempString.trim();
        fHtext.setText(tempString);
        tempString = Integer.toString(sat);
        tempString = tempString.trim();
        fStext.setText(tempString);
        tempString = Integer.toString(val);
        tempString = tempString.trim();
        fVtext.setText(tempString);
    }

    //******************************************************************************
    // Fill in data text infos with blank data
    //******************************************************************************

    public void setFeedbackTextBlank() {
        // Clears all eight feedback labels. The constructor calls this once so the labels start
        // empty.
        fItext.setText("");
        fCtext.setText("");

        fRtext.setText("");
        fGtext.setText("");
        fBtext.setText("");

        fHtext.setText("");
        fStext.setText("");
        fVtext.setText("");
    }

    //******************************************************************************
    // Validate the cmin and cmax text boxes and pass them into the colormap Editor
    //******************************************************************************

    boolean processText() {
        // Checks the min field, then the max field, then their order, and stops at the first
        // failure. When all pass, validateMinMaxOrder(true) writes both limits to the model.
        // Because validateText also fires the number-changed listener, with immediate apply on a
        // valid limit may already reach the model during the first two steps. PanelListener only
        // sends the update for OK and Apply when this returns true.
        boolean result = false;
        result = fCminText.validateText();
        if (result) {
            result = fCmaxText.validateText();
        }
        if (result) {
            result = validateMinMaxOrder(true);
        }
        return result;
    }

    //******************************************************************************
    // Enable/Disable the C AXIS LIMITS text boxes
    //******************************************************************************

    public void setColorLimitsEnabled(final boolean enable) {
        // Disabling also empties both fields, and enabling does not refill them. The isDisposed
        // check keeps the runnable from touching the fields of a frame that has been disposed by
        // the time it runs.
        Runnable enableRunner = new Runnable() {
            public void run() {
                if (!isDisposed()) {
                    fCminText.setEnabled(enable);
                    fCmaxText.setEnabled(enable);
                    fCminLabel.setEnabled(enable);
                    fCmaxLabel.setEnabled(enable);
                    if (!enable) {
                        fCminText.setText("");
                        fCmaxText.setText("");
                    }
                }
            }
        };
        // The runnable is wrapped and handed to SynchronousInvokeUtility rather than run directly
        // on the calling thread.
        SynchronousInvokeUtility.SynchronousEventAdapter runnableAdapter = new SynchronousInvokeUtility.SynchronousEventAdapter(enableRunner);
        SynchronousInvokeUtility.queueSynchronousEvent(runnableAdapter);
    }

    //******************************************************************************
    // Enable/Disable edit color menu item
    //******************************************************************************
    public void setEditColorEnabled(final boolean enableFinal) {
        // Runs at once when already on the event dispatch thread; otherwise it queues the change
        // with invokeLater, so the action's state is only changed on that thread. In the queued
        // case the method returns before the change takes effect.
        if (SwingUtilities.isEventDispatchThread()) {
            fColorAction.setEnabled(enableFinal);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fColorAction.setEnabled(enableFinal);
                }
            });
        }
    }

    //******************************************************************************
    // Enable/Disable Delete Node menu item
    //******************************************************************************

    public void setDeleteNodeEnabled(final boolean enableFinal) {
        // Same dispatch as setEditColorEnabled, applied to the delete action.
        if (SwingUtilities.isEventDispatchThread()) {
            fDeleteAction.setEnabled(enableFinal);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fDeleteAction.setEnabled(enableFinal);
                }
            });
        }
    }

    //****************************************************************************/
    // Set the colormap interpolation mode
    //****************************************************************************/
    public void setInterpModeCombo(final int modeFinal) {
        // setSelectedIndex makes the combo fire an action event, and clearing the flag around the
        // call keeps that event from reaching processNewCspace. Both branches set the flag on the
        // event dispatch thread, where the listener also runs. modeFinal must be -1 or a valid
        // item index (0 or 1); JComboBox rejects other values with IllegalArgumentException.
        if (SwingUtilities.isEventDispatchThread()) {
            fInterpmodePerformAction = false;
            fInterpCmapCombo.setSelectedIndex(modeFinal);
            fInterpmodePerformAction = true;
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fInterpmodePerformAction = false;
                    fInterpCmapCombo.setSelectedIndex(modeFinal);
                    fInterpmodePerformAction = true;
                }
            });            

        }
    }

    //******************************************************************************
    // Request focus on the Ok button and the dialog
    //******************************************************************************
    public void focusOnOk() {
        // Asks for focus on the frame first and then on the OK button, on the event dispatch
        // thread, queueing the calls when invoked from another thread.
        if (SwingUtilities.isEventDispatchThread()) {
            requestFocus();
            fOkButton.requestFocus();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    requestFocus();
                    fOkButton.requestFocus();
                }
            });            

        }
    }

    //******************************************************************************
    // Ask MATLAB to turn off the colormap editor
    //******************************************************************************

    public void close() {
        // Does not hide or dispose the frame itself. It only calls MATLAB_OffCmapEditor on the
        // editor's queue, passing the editor.
        fEditor.getMatlabQue().MATLAB_OffCmapEditor(fEditor);
    }

    /**
     * Takes the current size as the size floor and the current bounds as the first reference for
     * resize, so call it after the frame has its intended size. It overloads rather than replaces
     * Window's setMinimumSize(Dimension).
     */
    public void setMinimumSize() {
        setMinimumSize(this.getSize(), this.getBounds());
    }

    /**
     * Stores the floor and the reference bounds, then installs the listener that makes resize run
     * on every resize or move event.
     */
    public void setMinimumSize(Dimension minSize, Rectangle oldBounds) {
        this.fMinSize = minSize;
        this.fOldBounds = oldBounds;

        fResizeListener = new ResizeListener();
        addComponentListener(fResizeListener);
    }

    /**
     * Moves and resizes are both handled, so that fOldBounds follows plain moves too and the next
     * edge comparison uses the latest position.
     */
    private class ResizeListener extends ComponentAdapter {

        public void componentResized(ComponentEvent e) {
            resize();
        }

        public void componentMoved(ComponentEvent e) {
            resize();
        }
    }

    /**
     * Enlarges the window back to fMinSize when a drag makes it too small. The edge that stays
     * fixed depends on whether x or y changed since the last event.
     */
    private void resize() {
        // The listener is detached while bounds are read and set, and attached again at the end.
        removeComponentListener(fResizeListener);
        Rectangle currentBounds = this.getBounds();
        // Example with fMinSize 600x400 and fOldBounds at x=100, width 600. Dragging the left edge
        // to x=200 with width 500 changes x, so the new x is 200+500-600=100 and the right edge
        // stays at 700. Dragging the right edge in to width 500 keeps x at 100, so only the width
        // goes back to 600. Height is handled the same way, independently of width.
        if ((currentBounds.width < fMinSize.width) || (currentBounds.height < fMinSize.height)) {
            Rectangle boundsToSet = new Rectangle();

            if (currentBounds.width < fMinSize.width) {
                boundsToSet.width = fMinSize.width;
                if (currentBounds.x == fOldBounds.x) {
                    boundsToSet.x = fOldBounds.x;
                } else {
                    boundsToSet.x = (currentBounds.x + currentBounds.width) - fMinSize.width;
                }
            } else {
                boundsToSet.width = currentBounds.width;
                boundsToSet.x = currentBounds.x;
            }

            if (currentBounds.height < fMinSize.height) {
                boundsToSet.height = fMinSize.height;
                if (currentBounds.y == fOldBounds.y) {
                    boundsToSet.y = fOldBounds.y;
                } else {
                    boundsToSet.y = (currentBounds.y + currentBounds.height) - fMinSize.height;
                }
            } else {
                boundsToSet.height = currentBounds.height;
                boundsToSet.y = currentBounds.y;
            }

            this.setBounds(boundsToSet);
            this.validate();
        }
        // Recorded after every event, clamped or not, so the next comparison of x and y is against
        // the latest bounds.
        fOldBounds = this.getBounds();
        addComponentListener(fResizeListener);
    }

    /**
     * Exit action of the File menu. It first has the model send the old colormap back, then calls
     * close on the frame the editor returns.
     */
    class CMExitAction extends MJAbstractAction {

        CMExitAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent ae) {
            fEditor.getModel().sendMatlabOldCmap();
            fEditor.getFrame().close();
        }
    }

    /**
     * Menu action whose name is its localized label. An icon is attached only if a file named
     * after that label with a .gif suffix exists relative to the working directory.
     */
    class CMEditFrameFileAction extends MJAbstractAction {

        CMEditFrameFileAction(String name) {
            super(name);
            String iconFileName = name + ".gif";
            File iconFile = new File(iconFileName);
            if (iconFile.exists()) {
                putValue(Action.SMALL_ICON, new ImageIcon(iconFileName));
            }
        }

        /**
         * The constructors chain to the name-only one. A null tip or key stroke is skipped rather
         * than stored.
         */
        CMEditFrameFileAction(String name, String tip) {
            this(name);
            if (tip != null) {
                putValue(Action.SHORT_DESCRIPTION, tip);
            }
        }

        CMEditFrameFileAction(String name, KeyStroke keyStroke) {
            this(name);
            if (keyStroke != null) {
                putValue(Action.ACCELERATOR_KEY, keyStroke);
            }
        }

        CMEditFrameFileAction(String name, KeyStroke keyStroke, String tip) {
            this(name, keyStroke);
            if (tip != null) {
                putValue(Action.SHORT_DESCRIPTION, tip);
            }
        }

        /**
         * A menu item built from this action with no separate action command reports its text,
         * which is the action name, as the command. Dispatch compares that text with the resource
         * strings in order, and the first match wins. Each colormap branch passes a fixed code
         * together with the model's current color-cell count and the editor. A command that
         * matches no branch does nothing.
         */
        public void actionPerformed(ActionEvent ae) {
            final String command = ae.getActionCommand();
            if (command.equals(sRes.getString("cmedit.delete"))) {
                fEditor.getModel().deleteSelectedMarkers();
            } else if (command.equals(sRes.getString("cmedit.editmarkercolor"))) {
                fEditor.getModel().chooseSelectedMarkerColor();
            } else if (command.equals(sRes.getString("cmeditmaps.autumn"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(0, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmeditmaps.bone"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(1, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmeditmaps.colorcube"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(2, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmeditmaps.cool"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(3, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmeditmaps.copper"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(4, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmeditmaps.flag"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(5, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmeditmaps.gray"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(6, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmeditmaps.hot"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(7, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmeditmaps.hsv"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(8, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmeditmaps.jet"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(9, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmeditmaps.lines"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(10, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmeditmaps.pink"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(11, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmeditmaps.prism"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(12, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmeditmaps.spring"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(13, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmeditmaps.summer"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(14, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmeditmaps.vga"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(15, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmeditmaps.white"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(16, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmeditmaps.winter"))) {
                fEditor.getMatlabQue().MATLAB_setStandardCmap(17, fEditor.getModel().getColorCellListSize(), fEditor);
            } else if (command.equals(sRes.getString("cmedit.cmedithelp"))) {
                CMEditFrame.displayCmapEditorHelp();
            }
        }
    }

    /**
     * Handles the window close request, which DO_NOTHING_ON_CLOSE leaves to this listener. close
     * is called only if the source window is a CMEditFrame.
     */
    class WindowHandler extends WindowAdapter {

        public void windowClosing(WindowEvent we) {
            Window w = we.getWindow();
            if (w instanceof CMEditFrame) {
                ((CMEditFrame) w).close();
            }
        }
    }

    /**
     * Focus policy that reports one fixed component as first. It falls back to the default policy
     * when that component is null.
     */
    class MyFocusTraversalPolicy extends DefaultFocusTraversalPolicy {

        private Component fFirstComponent = null;

        public MyFocusTraversalPolicy(Component firstComponent) {
            fFirstComponent = firstComponent;
        }

        public Component getFirstComponent() {
            return fFirstComponent;
        }

        public Component getFirstComponent(Container aContainer) {
            return fFirstComponent != null ? fFirstComponent : super.getFirstComponent(aContainer);
        }
    }

    /**
     * Handles the four buttons by their fixed action commands. It calls processText and close on
     * the stored frame but reaches the model through the outer fEditor.
     */
    class PanelListener implements ActionListener {

        CMEditFrame frame;

        public PanelListener(CMEditFrame frame) {
            this.frame = frame;
        }

        public void dispose() {
            frame = null;
        }

        public void actionPerformed(ActionEvent evt) {
            // OK sends the update and closes only when processText passes; on failure the frame
            // stays open with its error shown. Apply does the same without closing.
            if (evt.getActionCommand().equals("OK")) {
                if (frame.processText()) {
                    fEditor.getModel().sendMatlabUpdate();
                    frame.close();
                }
            } else if (evt.getActionCommand().equals("Cancel")) {
                // Cancel resets the colormap model only when auto-update is on, and closes in
                // either case.
                if (fEditor.getAutoUpdate()) {
                    fEditor.getModel().resetColorMapModel();
                }
                frame.close();
            } else if (evt.getActionCommand().equals("Apply")) {
                if (frame.processText()) {
                    fEditor.getModel().sendMatlabUpdate();
                }
            } else if (evt.getActionCommand().equals("Help")) {
                displayCmapEditorHelp();
            }
        }
    }
}
