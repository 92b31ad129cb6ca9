/*
 * Builds and runs the window of a colormap editor. The constructor lays out a menu bar of
 * CMEditFrameFileAction items bound to the editor, a read-only panel of current color values, a
 * color-space combo box, color-limit text fields, an immediate-apply check box and a row of
 * OK/Cancel/Apply/Help buttons. User input flows outward to the editor's model (processNewCspace,
 * setColorLimits, resetColorLimits) or to PanelListener and CheckBoxListener. The editor pushes
 * state back through the public setters, most of which move their work onto the event dispatch
 * thread. Minimum-size enforcement starts only after setMinimumSize is called, and dispose
 * detaches everything once, guarded by the disposed flag.
 */
package com.mathworks.page.cmapeditor;

import com.mathworks.mlservices.MLHelpServices;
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
import com.mathworks.mwt.MWImageResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Window for a single CMEditor; the immediate-apply choice is the only state shared across
 * instances.
 */
public class CMEditFrame extends MJFrame {  //MJ
    // Data variables
    private CMEditor editor;
    private MJMenuBar menuBar = new MJMenuBar();    //MJ
    private MJPanel panel;          // Main panel   //MJ
    /**
     * Holds the OK, Cancel, Apply and Help buttons side by side so they can be placed as one cell
     * of the main grid.
     */
    private MJPanel aocPanel=new MJPanel();         //MJ
    // Menu items
    private CMEditFrameFileAction exitAction;
    /**
     * The delete and marker-color actions are also toggled at run time by setDeleteNodeEnabled and
     * setEditColorEnabled.
     */
    private CMEditFrameFileAction deleteAction;
    private CMEditFrameFileAction colorAction;
    private CMEditFrameFileAction fullHelpAction;
    private CMEditFrameFileAction matlabHelpAction;
    private CMEditFrameFileAction cmapeditHelpAction;
    /**
     * Seventeen actions, one per entry of the standard colormaps submenu. The array order is the
     * menu order, and dispose walks the whole array.
     */
    private CMEditFrameFileAction[] cmapAction;
    // Help Button
    private MJButton helpButton;    //MJ

    // Feedback labels for data values and color limit values
    private MJLabel cminLabel;      //MJ
    private MJLabel cmaxLabel;      //MJ
    private MJTextField cminText;   //MJ
    private MJTextField cmaxText;   //MJ
    
    /**
     * Kept as fields so dispose can remove exactly the instances that were added to the two text
     * fields.
     */
    private ActionListener cminTextListener;
    private ActionListener cmaxTextListener;
    
    /**
     * The *lab labels carry fixed captions, while the *text labels hold the live values written by
     * setFeedbackText and cleared by setFeedbackTextBlank.
     */
    private MJLabel rlab;     //MJ
    private MJLabel glab;     ///MJ
    private MJLabel blab;     //MJ
    private MJLabel hlab;     //MJ
    private MJLabel slab;     //MJ
    private MJLabel vlab;     //MJ
    private MJLabel ilab;     //MJ
    private MJLabel clab;     //MJ
    private MJLabel rtext;      //MJ
    private MJLabel gtext;      //MJ
    private MJLabel btext;      //MJ
    private MJLabel htext;      //MJ
    private MJLabel stext;      //MJ
    private MJLabel vtext;      //MJ
    private MJLabel itext;      //MJ
    private MJLabel ctext;      //MJ

    // Buttons and check boxes
    private MJButton okButton;      //MJ
    private MJButton cancelButton;  //MJ
    private MJButton applyButton;   //MJ
    private MJCheckBox autoCheck;   //MJ

    // Color interp control combo box
    private MJComboBox interpCmapCombo;   //MJ
    /**
     * Kept as a field so dispose can detach it. It forwards the selection to the model only while
     * interpmodePerformAction is true.
     */
    private ActionListener interpCmapComboListener;
    private MJLabel interpCmapComboLab;   //MJ

    // Flag to set to false when using method to set mode to avoid event triggering
    private boolean interpmodePerformAction=true;

    // Immediate apply setting shared by all frames
    private static boolean sImmediateApply=true;

    // Event listener objects
    private PanelListener panelListener=new PanelListener(this);
    private CheckBoxListener checkListener=new CheckBoxListener();
    private WindowHandler windowHandler=new WindowHandler();

    private Color bgColor;

    // Resize listener watches for size changes and provides minimum-size behavior
    private Dimension fMinSize = null;
    /**
     * fOldBounds holds the bounds accepted after the last move or resize. resize() compares
     * against it to tell which edge was dragged. fResizeListener stays null until setMinimumSize
     * installs it.
     */
    private Rectangle fOldBounds = null;
    private ResizeListener fResizeListener;

    /**
     * Loaded once per class. Every caption and tooltip is looked up by key, and
     * ResourceBundle.getString throws MissingResourceException for an absent key, which would
     * abort the constructor.
     */
    static ResourceBundle sRes=ResourceBundle.getBundle("com.mathworks.page.cmapeditor.resources.RES_CMEdit");//MJ

    /**
     * Class constructor.
     *
     * @param title  title for the frame window
     * @param editor reference to the calling CMEditor object
     */
    public CMEditFrame(String title, CMEditor editor) {
        super();//MJ
        // The panel listener must know the editor before the buttons that feed it are created
        // further down.
        panelListener.setEditor(editor);
        // Establish frame size and location based on desktop dimensions
        Dimension dim = getToolkit().getScreenSize();
        // Places the window a third of the way across and a quarter of the way down the screen.
        // For example, a 1920x1080 screen gives an origin of (640, 270). The width is 64 colormap
        // cells plus both margins plus 15, and the height is fixed at 375.
        setBounds(dim.width / 3, dim.height / 4, 64 * CMED.CELL_W + 2 * CMED.X0 + 15, 375);
        // Using sequence below provides user the option of overriding default WindowListener
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(windowHandler);
        this.editor = editor;
        // The editor's auto-update is set from the shared flag before any control exists, so it
        // matches the check box created later.
        this.editor.setAutoUpdate(sImmediateApply);
        // Establish window title and an icon to appear in corner of main frame
        setTitle(title);//MJ
        bgColor = getBackground();
        setIconImage((new MWImageResource("/com/mathworks/page/cmapeditor/resources/matlabicon.gif")).getImage());    //MJ
        // Establish menu bar; add action-oriented menu items; include tooltips
        setJMenuBar(menuBar);
        // Starts from the literal 2 and keeps it when the toolkit is headless, so the accelerator
        // keystrokes below can still be built.
        int menMask = 2;
        try {
            menMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        } catch (HeadlessException cnfe1) {
            menMask = 2;
        } // catch
        // File menu with one item
        MJMenu fileMenu = new MJMenu(sRes.getString("cmedit.file"));       //MJ
        // Each component's name equals its resource key, which gives it a name that does not
        // change with the localized text.
        fileMenu.setName("cmedit.file");
        exitAction = new CMEditFrameFileAction(this.editor, sRes.getString("cmedit.exit"), sRes.getString("cmedit.exittip"));
        addMenuItem(fileMenu,exitAction);
        // Edit menu with two items
        MJMenu editMenu = new MJMenu(sRes.getString("cmedit.edit"));      //MJ
        editMenu.setName("cmedit.edit");
        // Delete and marker color carry accelerators made of the platform menu-shortcut modifier
        // plus X or B. addMenuItem copies them onto the menu items.
        deleteAction = new CMEditFrameFileAction(this.editor, sRes.getString("cmedit.delete"),
                KeyStroke.getKeyStroke(KeyEvent.VK_X, menMask), sRes.getString("cmedit.deletetip"));
        colorAction = new CMEditFrameFileAction(this.editor, sRes.getString("cmedit.editmarkercolor"),
                KeyStroke.getKeyStroke(KeyEvent.VK_B, menMask), sRes.getString("cmedit.editmarkercolortip"));
        addMenuItem(editMenu,deleteAction);
        addMenuItem(editMenu,colorAction);
        // Tools menu
        // Sub-menu of Standard Color Maps
        MJMenu toolsMenu = new MJMenu(sRes.getString("cmedit.tools"));    //MJ
        toolsMenu.setName("cmedit.tools");
        MJMenu colorMapsMenu = new MJMenu(sRes.getString("cmedit.standardcolormaps"));      //MJ
        colorMapsMenu.setName("cmedit.standardcolormaps");
        toolsMenu.add(colorMapsMenu);
        // Add 17 CMEditFrameFileAction objects for the standard colormaps
        cmapAction = new CMEditFrameFileAction[17];
        cmapAction[0] = new CMEditFrameFileAction(this.editor, sRes.getString("cmeditmaps.autumn"),
                sRes.getString("cmeditmaptips.autumn"));
        cmapAction[1] = new CMEditFrameFileAction(this.editor, sRes.getString("cmeditmaps.bone"),
                sRes.getString("cmeditmaptips.bone"));
        cmapAction[2] = new CMEditFrameFileAction(this.editor, sRes.getString("cmeditmaps.colorcube"),
                sRes.getString("cmeditmaptips.colorcube"));
        cmapAction[3] = new CMEditFrameFileAction(this.editor, sRes.getString("cmeditmaps.cool"),
                sRes.getString("cmeditmaptips.cool"));
        cmapAction[4] = new CMEditFrameFileAction(this.editor, sRes.getString("cmeditmaps.copper"),
                sRes.getString("cmeditmaptips.copper"));
        cmapAction[5] = new CMEditFrameFileAction(this.editor, sRes.getString("cmeditmaps.flag"),
                sRes.getString("cmeditmaptips.flag"));
        cmapAction[6] = new CMEditFrameFileAction(this.editor, sRes.getString("cmeditmaps.gray"),
                sRes.getString("cmeditmaptips.gray"));
        cmapAction[7] = new CMEditFrameFileAction(this.editor, sRes.getString("cmeditmaps.hot"),
                sRes.getString("cmeditmaptips.hot"));
        cmapAction[8] = new CMEditFrameFileAction(this.editor, sRes.getString("cmeditmaps.hsv"),
                sRes.getString("cmeditmaptips.hsv"));
        cmapAction[9] = new CMEditFrameFileAction(this.editor, sRes.getString("cmeditmaps.jet"),
                sRes.getString("cmeditmaptips.jet"));
        cmapAction[10] = new CMEditFrameFileAction(this.editor, sRes.getString("cmeditmaps.lines"),
                sRes.getString("cmeditmaptips.lines"));
        cmapAction[11] = new CMEditFrameFileAction(this.editor, sRes.getString("cmeditmaps.pink"),
                sRes.getString("cmeditmaptips.pink"));
        cmapAction[12] = new CMEditFrameFileAction(this.editor, sRes.getString("cmeditmaps.prism"),
                sRes.getString("cmeditmaptips.prism"));
        cmapAction[13] = new CMEditFrameFileAction(this.editor, sRes.getString("cmeditmaps.spring"),
                sRes.getString("cmeditmaptips.spring"));
        cmapAction[14] = new CMEditFrameFileAction(this.editor, sRes.getString("cmeditmaps.summer"),
                sRes.getString("cmeditmaptips.summer"));
        cmapAction[15] = new CMEditFrameFileAction(this.editor, sRes.getString("cmeditmaps.white"),
                sRes.getString("cmeditmaptips.white"));
        cmapAction[16] = new CMEditFrameFileAction(this.editor, sRes.getString("cmeditmaps.winter"),
                sRes.getString("cmeditmaptips.winter"));
        // Adds the colormap items in array order, autumn through winter.
        for (int i = 0; i < cmapAction.length; i++)
            addMenuItem(colorMapsMenu, cmapAction[i]);
        // Help menu has three menu items, the last preceded by a separator
        MJMenu helpMenu = new MJMenu(sRes.getString("cmedit.help"));      //MJ
        helpMenu.setName("cmedit.help");
        fullHelpAction = new CMEditFrameFileAction(this.editor, sRes.getString("cmedit.fullhelp"),
                sRes.getString("cmedit.fullhelptip"));
        matlabHelpAction = new CMEditFrameFileAction(this.editor, sRes.getString("cmedit.matlabhelp"),
                sRes.getString("cmedit.matlabhelptip"));
        cmapeditHelpAction = new CMEditFrameFileAction(this.editor, sRes.getString("cmedit.cmedithelp"),
                sRes.getString("cmedit.cmedithelptip"));
        addMenuItem(helpMenu,fullHelpAction);
        addMenuItem(helpMenu,matlabHelpAction);
        helpMenu.addSeparator();    // Places a line-separator into the menu listing
        addMenuItem(helpMenu,cmapeditHelpAction);
        // Build a panel for the small main window
        // Direct adds to a grid bag layout, i.e., "panel", all use MJ objects
        panel = new MJPanel();    //MJ
        // The panel is as wide as the 64 cells plus margins, which is 15 pixels narrower than the
        // frame set above. Setting the same size as preferred and minimum keeps the layout from
        // squeezing it.
        Dimension totalSize=new Dimension(64*CMED.CELL_W+2*CMED.X0,210);
        panel.setPreferredSize(totalSize);
        panel.setMinimumSize(totalSize);
        Border bdr = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(2, 0, 5, 10));
        panel.setBorder(bdr);
        // sets the layout manager for the panel
        GridBagLayout gbLayout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbLayout);
        // Add panel which contains 'Current color info' data
        GridBagLayout gbLayout2 = new GridBagLayout();
        GridBagConstraints gbc2 = new GridBagConstraints();
        MJPanel colorinfoPanel=new MJPanel();   //MJ
        colorinfoPanel.setLayout(gbLayout2);
        colorinfoPanel.setMinimumSize(new Dimension(310,90));
        // Layout manager for all components of the Color Info panel
        GridBagLayout gbLayout3 = new GridBagLayout();
        GridBagConstraints gbc3 = new GridBagConstraints();
        // These defaults are set once and reused. GridBagLayout copies the constraints on each
        // add, so changing gbc3 between adds affects only the component added next.
        gbc3.gridwidth=1;
        gbc3.gridheight=1;
        gbc3.weightx=0.0;
        gbc3.weighty=0.0;
        gbc3.fill=GridBagConstraints.NONE;
        gbc3.insets=new Insets(0,2,0,2);    // top,left,bottom,right padding
        // Index and CData panel
        MJPanel indexcdataPanel=new MJPanel();    //MJ
        // A single GridBagLayout instance serves this panel and the RGB and HSV panels. Because it
        // keys its constraints by component, and every label is distinct, the panels do not
        // disturb one another.
        indexcdataPanel.setLayout(gbLayout3);
        ilab=new MJLabel(sRes.getString("cmeditpanel.index")); //MJ
        ilab.setName("cmeditpanel.index");
        ilab.setHorizontalAlignment(SwingConstants.RIGHT);
        // Fixed 50x20 caption and 75x20 value sizes keep the column widths steady as the displayed
        // numbers change length.
        ilab.setPreferredSize(new Dimension(50,20));
        ilab.setMinimumSize(new Dimension(50,20));
        gbc3.gridx=0; gbc3.gridy=0;
        gbc3.anchor=GridBagConstraints.EAST;
        indexcdataPanel.add(ilab,gbc3);

        itext = new MJLabel();
        itext.setPreferredSize(new Dimension(75,20));
        itext.setMinimumSize(new Dimension(75,20));
        gbc3.gridx=1; gbc3.gridy=0;
        gbc3.anchor=GridBagConstraints.WEST;
        indexcdataPanel.add(itext,gbc3);

        clab=new MJLabel(sRes.getString("cmeditpanel.cdata"));  // New wrapper usage, MJ
        clab.setName("cmeditpanel.cdata");
        clab.setHorizontalAlignment(SwingConstants.RIGHT);
        clab.setPreferredSize(new Dimension(50,20));
        clab.setMinimumSize(new Dimension(50,20));
        gbc3.gridx=0; gbc3.gridy=1;
        gbc3.anchor=GridBagConstraints.EAST;
        indexcdataPanel.add(clab,gbc3);

        ctext = new MJLabel();
        ctext.setPreferredSize(new Dimension(75,20));
        ctext.setMinimumSize(new Dimension(75,20));
        gbc3.gridx=1; gbc3.gridy=1;
        gbc3.anchor=GridBagConstraints.WEST;
        indexcdataPanel.add(ctext,gbc3);

        // Inside the color-info panel, the index/data block takes columns 0-1, RGB takes 2-3 and
        // HSV takes 4-5, all in the top rows.
        gbc2.gridx=0; gbc2.gridy=0;
        gbc2.gridwidth=2;
        gbc2.gridheight=2;
        gbc2.weightx=0.0;
        gbc2.weighty=0.0;
        gbc2.fill=GridBagConstraints.NONE;
        gbc2.anchor=GridBagConstraints.WEST;
        colorinfoPanel.add(indexcdataPanel,gbc2);

        // Red, Green, Blue panel
        MJPanel rgbPanel=new MJPanel();   //MJ
        // The RGB captions are 40 wide and the values 50 wide, with red, green and blue on rows 0
        // to 2.
        rgbPanel.setLayout(gbLayout3);
        rlab=new MJLabel(sRes.getString("cmeditpanel.r")); //MJ
        rlab.setName("cmeditpanel.r");
        rlab.setHorizontalAlignment(SwingConstants.RIGHT);
        rlab.setPreferredSize(new Dimension(40,20));
        gbc3.gridx=0; gbc3.gridy=0;
        gbc3.anchor=GridBagConstraints.EAST;
        rgbPanel.add(rlab,gbc3);

        rtext = new MJLabel();
        rtext.setPreferredSize(new Dimension(50,20));
        gbc3.gridx=1; gbc3.gridy=0;
        gbc3.anchor=GridBagConstraints.WEST;
        rgbPanel.add(rtext,gbc3);

        glab=new MJLabel(sRes.getString("cmeditpanel.g")); //MJ
        glab.setName("cmeditpanel.g");
        glab.setHorizontalAlignment(SwingConstants.RIGHT);
        glab.setPreferredSize(new Dimension(40,20));
        gbc3.gridx=0; gbc3.gridy=1;
        gbc3.anchor=GridBagConstraints.EAST;
        rgbPanel.add(glab,gbc3);

        gtext = new MJLabel();
        gtext.setPreferredSize(new Dimension(50,20));
        gbc3.gridx=1; gbc3.gridy=1;
        gbc3.anchor=GridBagConstraints.WEST;
        rgbPanel.add(gtext,gbc3);

        blab=new MJLabel(sRes.getString("cmeditpanel.b")); //MJ
        blab.setName("cmeditpanel.b");
        blab.setHorizontalAlignment(SwingConstants.RIGHT);
        blab.setPreferredSize(new Dimension(40,20));
        gbc3.gridx=0; gbc3.gridy=2;
        gbc3.anchor=GridBagConstraints.EAST;
        rgbPanel.add(blab,gbc3);

        btext = new MJLabel();
        btext.setPreferredSize(new Dimension(50,20));
        gbc3.gridx=1; gbc3.gridy=2;
        gbc3.anchor=GridBagConstraints.WEST;
        rgbPanel.add(btext,gbc3);

        gbc2.gridx=2; gbc2.gridy=0;
        gbc2.gridwidth=2;
        gbc2.gridheight=3;
        gbc2.weightx=0.0;
        gbc2.weighty=0.0;
        gbc2.fill=GridBagConstraints.NONE;
        gbc2.anchor=GridBagConstraints.WEST;
        colorinfoPanel.add(rgbPanel,gbc2);

        // Hue, Saturation, Value panel
        MJPanel hsvPanel=new MJPanel();   //MJ
        hsvPanel.setLayout(gbLayout3);
        hlab=new MJLabel(sRes.getString("cmeditpanel.h")); //MJ
        hlab.setName("cmeditpanel.h");
        hlab.setHorizontalAlignment(SwingConstants.RIGHT);
        hlab.setPreferredSize(new Dimension(40,20));
        // The HSV block restates every constraint field on each add. The values are the same ones
        // the RGB block inherited, so both blocks lay out alike.
        gbc3.gridx=0; gbc3.gridy=0;
        gbc3.gridwidth=1;
        gbc3.gridheight=1;
        gbc3.weightx=0.0;
        gbc3.weighty=0.0;
        gbc3.fill=GridBagConstraints.NONE;
        gbc3.anchor=GridBagConstraints.EAST;
        hsvPanel.add(hlab,gbc3);

        htext = new MJLabel();
        htext.setPreferredSize(new Dimension(50,20));
        gbc3.gridx=1; gbc3.gridy=0;
        gbc3.gridwidth=1;
        gbc3.gridheight=1;
        gbc3.weightx=0.0;
        gbc3.weighty=0.0;
        gbc3.fill=GridBagConstraints.NONE;
        gbc3.anchor=GridBagConstraints.WEST;
        hsvPanel.add(htext,gbc3);

        slab=new MJLabel(sRes.getString("cmeditpanel.s")); // New wrapper usage; MJ
        slab.setName("cmeditpanel.s");
        slab.setHorizontalAlignment(SwingConstants.RIGHT);
        slab.setPreferredSize(new Dimension(40,20));
        gbc3.gridx=0; gbc3.gridy=1;
        gbc3.gridwidth=1;
        gbc3.gridheight=1;
        gbc3.weightx=0.0;
        gbc3.weighty=0.0;
        gbc3.fill=GridBagConstraints.NONE;
        gbc3.anchor=GridBagConstraints.EAST;
        hsvPanel.add(slab,gbc3);

        stext = new MJLabel();
        stext.setPreferredSize(new Dimension(50,20));
        gbc3.gridx=1; gbc3.gridy=1;
        gbc3.gridwidth=1;
        gbc3.gridheight=1;
        gbc3.weightx=0.0;
        gbc3.weighty=0.0;
        gbc3.fill=GridBagConstraints.NONE;
        gbc3.anchor=GridBagConstraints.WEST;
        hsvPanel.add(stext,gbc3);

        vlab=new MJLabel(sRes.getString("cmeditpanel.v"));    // New wrapper usage; MJ
        vlab.setName("cmeditpanel.v");
        vlab.setHorizontalAlignment(SwingConstants.RIGHT);
        vlab.setPreferredSize(new Dimension(40,20));
        gbc3.gridx=0; gbc3.gridy=2;
        gbc3.gridwidth=1;
        gbc3.gridheight=1;
        gbc3.weightx=0.0;
        gbc3.weighty=0.0;
        gbc3.fill=GridBagConstraints.NONE;
        gbc3.anchor=GridBagConstraints.EAST;
        hsvPanel.add(vlab,gbc3);

        vtext = new MJLabel();
        vtext.setPreferredSize(new Dimension(50,20));
        gbc3.gridx=1; gbc3.gridy=2;
        gbc3.gridwidth=1;
        gbc3.gridheight=1;
        gbc3.weightx=0.0;
        gbc3.weighty=0.0;
        gbc3.fill=GridBagConstraints.NONE;
        gbc3.anchor=GridBagConstraints.WEST;
        hsvPanel.add(vtext,gbc3);

        gbc2.gridx=4; gbc2.gridy=0;
        gbc2.gridwidth=2;
        gbc2.gridheight=3;
        gbc2.weightx=0.0;
        gbc2.weighty=0.0;
        gbc2.fill=GridBagConstraints.NONE;
        gbc2.anchor=GridBagConstraints.WEST;
        colorinfoPanel.add(hsvPanel,gbc2);

        colorinfoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                sRes.getString("cmeditpanel.currentcolorinfo")));   //New wrapper usage; MJ
        // The color-info panel spans columns 0-5 and rows 0-2 of the main grid, centered.
        gbc.gridx=0; gbc.gridy=0;
        gbc.gridwidth=6;
        gbc.gridheight=3;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.fill=GridBagConstraints.NONE;
        gbc.anchor=GridBagConstraints.CENTER;
        panel.add(colorinfoPanel,gbc);
        // This must come after all eight value labels exist, because it writes to each of them.
        setFeedbackTextBlank();
        gbc.weightx=0.0;
        // The strut is added with the same constraints as the color-info panel, so it lands in
        // that same cell.
        panel.add(Box.createVerticalStrut(10),gbc);
        // An invisible 100x5 label in row 3 serves as vertical spacing before the combo row.
        MJLabel dummyLabel=new MJLabel();
        dummyLabel.setPreferredSize(new Dimension(100,5));
        gbc.gridx=0; gbc.gridy=3;
        gbc.gridwidth=1;
        gbc.gridheight=1;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.fill=GridBagConstraints.NONE;
        gbc.anchor=GridBagConstraints.CENTER;
        panel.add(dummyLabel,gbc);
        // Second row: Color space label and combo box; vertical strut; dummy label
        interpCmapComboLab=new MJLabel(sRes.getString("cmeditpanel.interplab"));   //MJ
        interpCmapComboLab.setName("cmeditpanel.interplab");
        interpCmapComboLab.setToolTipText(sRes.getString("cmeditpanel.interplabtip"));
        interpCmapComboLab.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
        // The color-space caption and its combo box sit in columns 0 and 1 and span rows 4-5,
        // aligned with the two color-limit rows beside them.
        gbc.gridx=0; gbc.gridy=4;
        gbc.gridwidth=1;
        gbc.gridheight=2;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.fill=GridBagConstraints.NONE;
        gbc.anchor=GridBagConstraints.EAST;
        panel.add(interpCmapComboLab,gbc);
        gbc.weightx=0.0;
        panel.add(Box.createVerticalStrut(5),gbc);
        // Set up the interp method interface
        String[] cmapInterpMethods=new String[2];   //MJ
        cmapInterpMethods[CMEditModel.CSPACE_RGB]=sRes.getString("cmeditpanel.interprgb");    // New wrapper usage; MJ
        cmapInterpMethods[CMEditModel.CSPACE_HSV]=sRes.getString("cmeditpanel.interphsv");
        interpCmapCombo = new MJComboBox(cmapInterpMethods);  //MJ
        interpCmapCombo.setName("cmeditpanel.interp");
        interpCmapCombo.setEditable(false);
        // Shows a wait cursor while the model switches color space, then restores the default
        // cursor. It does nothing while setInterpModeCombo is changing the selection.
        interpCmapComboListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (interpmodePerformAction) {
                    CMEditFrame.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    int modeindex = interpCmapCombo.getSelectedIndex();
                    CMEditFrame.this.editor.getModel().processNewCspace(modeindex);
                    CMEditFrame.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                } // if
            } // actionPerformed
        };
        interpCmapCombo.addActionListener(interpCmapComboListener);
        gbc.gridx=1; gbc.gridy=4;
        gbc.gridwidth=1;
        gbc.gridheight=2;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.fill=GridBagConstraints.NONE;
        gbc.anchor=GridBagConstraints.WEST;
        panel.add(interpCmapCombo,gbc);
        gbc.weightx=0.0;
        panel.add(Box.createVerticalStrut(10),gbc);
        // A 75x25 spacer in column 2 separates the combo box from the color-limit fields.
        dummyLabel=new MJLabel();
        dummyLabel.setPreferredSize(new Dimension(75,25));
        gbc.gridx=2; gbc.gridy=4;
        gbc.gridwidth=1;
        gbc.gridheight=2;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.fill=GridBagConstraints.NONE;
        gbc.anchor=GridBagConstraints.CENTER;
        panel.add(dummyLabel,gbc);

        // Third row : cmin and cmax label and text field
        cminLabel = new MJLabel(sRes.getString("cmeditpanel.cminlab"));  //New wrapper usage; MJ
        cminLabel.setName("cmeditpanel.cminlab");
        cminLabel.setToolTipText(sRes.getString("cmeditpanel.cmintip"));
        // The cmin caption and field take columns 3-4 of row 4, and the cmax pair takes row 5.
        gbc.gridx=3; gbc.gridy=4;
        gbc.gridwidth=1;
        gbc.gridheight=1;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.fill=GridBagConstraints.NONE;
        gbc.anchor=GridBagConstraints.EAST;
        panel.add(cminLabel,gbc);
        gbc.weightx=0.0;
        panel.add(Box.createVerticalStrut(5),gbc);
        cminText = new MJTextField();  //MJ
        cminText.setToolTipText(sRes.getString("cmeditpanel.cmintip"));
        cminText.setColumns(8);
        // The text field fires this when Enter is pressed, so typed limits reach the model only on
        // Enter, not on each keystroke.
        cminTextListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                processCminText();
            } // actionPerformed
        };
        cminText.addActionListener(cminTextListener);
        gbc.gridx=4; gbc.gridy=4;
        gbc.gridwidth=1;
        gbc.gridheight=1;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.fill=GridBagConstraints.NONE;
        gbc.anchor=GridBagConstraints.WEST;
        panel.add(cminText,gbc);
        gbc.weightx=0.0;
        panel.add(Box.createVerticalStrut(5),gbc);

        cmaxLabel = new MJLabel(sRes.getString("cmeditpanel.cmaxlab")); //New wrapper usage; MJ
        cmaxLabel.setName("cmeditpanel.cmaxlab");
        cmaxLabel.setToolTipText(sRes.getString("cmeditpanel.cmaxtip"));
        gbc.gridx=3; gbc.gridy=5;
        gbc.gridwidth=1;
        gbc.gridheight=1;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.fill=GridBagConstraints.NONE;
        gbc.anchor=GridBagConstraints.EAST;
        panel.add(cmaxLabel,gbc);
        gbc.weighty=0.0;
        panel.add(Box.createHorizontalStrut(10),gbc);
        cmaxText = new MJTextField();  //MJ
        cmaxText.setToolTipText(sRes.getString("cmeditpanel.cmaxtip"));
        cmaxText.setColumns(8);
        cmaxTextListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                processCmaxText();
            } // actionPerformed
        };
        cmaxText.addActionListener(cmaxTextListener);
        gbc.gridx=4; gbc.gridy=5;
        gbc.gridwidth=1;
        gbc.gridheight=1;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.fill=GridBagConstraints.NONE;
        gbc.anchor=GridBagConstraints.WEST;
        panel.add(cmaxText,gbc);

        // Fourth row : autoCheckBox and other buttons
        dummyLabel=new MJLabel();
        dummyLabel.setPreferredSize(new Dimension(100,15));
        gbc.gridx=0; gbc.gridy=6;
        gbc.gridwidth=1;
        gbc.gridheight=1;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.fill=GridBagConstraints.NONE;
        gbc.anchor=GridBagConstraints.CENTER;
        panel.add(dummyLabel,gbc);

        // The check box starts from the shared flag. Its ItemListener passes every change, from
        // the user or from code, to the editor.
        autoCheck = new MJCheckBox(sRes.getString("cmeditpanel.immedapply"),sImmediateApply);     //MJ
        autoCheck.setName("cmeditpanel.immedapply");
        autoCheck.setActionCommand("Immediate Apply");
        autoCheck.addItemListener(checkListener);
        gbc.gridx=0; gbc.gridy=7;
        gbc.gridwidth=1;
        gbc.gridheight=2;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.fill=GridBagConstraints.NONE;
        gbc.anchor=GridBagConstraints.WEST;
        panel.add(autoCheck,gbc);
        gbc.weighty=0.0;
        panel.add(Box.createHorizontalStrut(10),gbc);
        // Panel for OK,Cancel,Apply,Help buttons utilizing GridLayout(1,4)
        aocPanel.setLayout(new GridLayout(1,4,5,5));
        okButton = new MJButton(sRes.getString("cmeditpanel.ok"));     //New wrapper usage; MJ
        okButton.setName("cmeditpanel.ok");
        okButton.setActionCommand("OK");
        // Marks OK as able to act as the root pane's default button.
        okButton.setDefaultCapable(true);
        okButton.addActionListener(panelListener);
        aocPanel.add(okButton);
        // The policy is built around the OK button, and dispose removes it again by setting the
        // policy to null.
        MyFocusTraversalPolicy focusPolicy=new MyFocusTraversalPolicy(okButton);
        aocPanel.setFocusTraversalPolicy(focusPolicy);

        cancelButton = new MJButton(sRes.getString("cmeditpanel.cancel"));     //New wrapper usage; MJ
        cancelButton.setName("cmeditpanel.cancel");
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(panelListener);
        aocPanel.add(cancelButton);

        applyButton = new MJButton(sRes.getString("cmeditpanel.apply"));     //New wrapper usage; MJ
        applyButton.setName("cmeditpanel.apply");
        applyButton.setActionCommand("Apply");
        applyButton.addActionListener(panelListener);
        aocPanel.add(applyButton);

        helpButton = new MJButton(sRes.getString("cmeditpanel.help"));    //MJ
        helpButton.setName("cmeditpanel.help");
        helpButton.setActionCommand("Help");
        helpButton.addActionListener(panelListener);
        aocPanel.add(helpButton);

        // The button row spans columns 1-4 of rows 7-8, to the right of the check box.
        gbc.gridx=1; gbc.gridy=7;
        gbc.gridwidth=4;
        gbc.gridheight=2;
        gbc.weightx=0.0;
        gbc.weighty=0.0;
        gbc.fill=GridBagConstraints.NONE;
        gbc.anchor=GridBagConstraints.CENTER;
        panel.add(aocPanel,gbc);

        // Add the panel that controls the 'feedback'/user-interface functionality
        Container cp = getContentPane();
        // Only the south region of the content pane is filled, so the panel keeps its preferred
        // height at the bottom of the window.
        cp.setLayout(new BorderLayout());
        cp.add(panel, java.awt.BorderLayout.SOUTH);

        // The menus are attached last, in the order File, Edit, Tools, Help.
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(toolsMenu);
        menuBar.add(helpMenu);

    } // Class constructor

    public CMEditor getEditor() {
        return editor;
    }

    /**
     * Set by the first dispose call. setColorLimitsEnabled checks it because its queued work can
     * run after the frame has closed.
     */
    private boolean disposed = false;
    public boolean isDisposed() {return disposed;}

    /**
     * Repeated calls return at once. The flag is set before any teardown, so a nested call during
     * teardown also returns.
     */
    public void dispose() {
        if (disposed)
            return;
        disposed = true;

        // Nulling the editor first means the frame no longer holds the editor once it is disposed.
        editor = null;

        // Removing a null listener is a no-op in AWT, so this also works when setMinimumSize was
        // never called.
        removeComponentListener(fResizeListener);
        fResizeListener = null;

        interpCmapCombo.removeActionListener(interpCmapComboListener);
        interpCmapComboListener = null;

        cminText.removeActionListener(cminTextListener);
        cminTextListener = null;

        cmaxText.removeActionListener(cmaxTextListener);
        cmaxTextListener = null;

        // Detach the shared panel listener from all four buttons before disposing it, so no click
        // can reach a disposed listener.
        okButton.removeActionListener(panelListener);
        cancelButton.removeActionListener(panelListener);
        applyButton.removeActionListener(panelListener);
        helpButton.removeActionListener(panelListener);
        panelListener.dispose();
        panelListener = null;

        removeWindowListener(windowHandler);
        windowHandler = null;

        // Remove from current window listeners
        WindowListener[] wll = getWindowListeners();
        for(int i = 0; i < wll.length; i++) {
            removeWindowListener(wll[i]);
        }

        autoCheck.removeItemListener(checkListener);
        checkListener = null;

        // Each menu action is disposed and its reference dropped. The colormap loop does the same
        // for all seventeen entries.
        cmapeditHelpAction.dispose();
        cmapeditHelpAction = null;

        colorAction.dispose();
        colorAction = null;

        deleteAction.dispose();
        deleteAction = null;

        exitAction.dispose();
        exitAction = null;

        fullHelpAction.dispose();
        fullHelpAction = null;

        matlabHelpAction.dispose();
        matlabHelpAction = null;

        for(int i = 0; i < cmapAction.length; i++) {
            cmapAction[i].dispose();
            cmapAction[i] = null;
        }

        // Clearing the menu bar drops the menu items that wrap the now-disposed actions.
        menuBar.removeAll();

        aocPanel.setFocusTraversalPolicy(null);

        // Remove the root pane's mouse-wheel listeners, then take the root pane out of its parent,
        // before the window itself is released.
        JRootPane rootpane = getRootPane();
        MouseWheelListener[] mwl = rootpane.getMouseWheelListeners();
        for(int i = 0; i < mwl.length; i++) {
            rootpane.removeMouseWheelListener(mwl[i]);
        }
        rootpane.getParent().remove(rootpane);
        super.dispose();
    }

    // Listener for checkboxes
    public class CheckBoxListener implements ItemListener {
        public void itemStateChanged(ItemEvent evt) {
            if (evt.getItemSelectable()==autoCheck) {
                if (evt.getStateChange()==ItemEvent.DESELECTED) {
                    editor.setAutoUpdate(false);
                    sImmediateApply=false;
                } // if deselected
                else if (evt.getStateChange()==ItemEvent.SELECTED) {
                    editor.setAutoUpdate(true);
                    sImmediateApply=true;
                } // if selected
            } // if autoCheck checkbox
        } // itemStateChanged
    } // CheckBoxListener

    /**
     * Index 0 writes the minimum field, and any other index writes the maximum. The value is
     * rounded to four decimals, so 0.123456 becomes 1234.56, rounds to 1235, and shows as
     * "0.1235". Double.toString switches to exponent form below 1e-3 or from 1e7 upward, so
     * 12345678.9 shows as "1.23456789E7".
     */
    public void setColorLimitsText(int index,double clim) {
        double scaledclim=Math.round(clim*10000.);
        scaledclim/=10000.;
        String climstr=Double.toString(scaledclim);
        if (index==0) cminText.setText(climstr);
        else cmaxText.setText(climstr);
    } // setColorLimitsText

    /**
     * Wraps the action in a menu item and copies any accelerator from the action explicitly.
     * Clearing the icon leaves text-only entries, and the item is returned for callers that need
     * it.
     */
    private MJMenuItem addMenuItem(MJMenu menu, Action action) {
        MJMenuItem item = new MJMenuItem(action);
        menu.add(item);
        KeyStroke accelerator = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        if (accelerator != null)
            item.setAccelerator(accelerator);
        item.setIcon(null);
        return item;
    } // addMenuItem

    /**
     * Help menu items delegate their action to this static method.
     */
    static void displayCmapEditorHelp() {
        // Opens the "cmapeditor_ref" topic from the help map file selected by the two names.
        MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "ref"),"cmapeditor_ref");
    } // displayCmapEditorHelp

    /**
     * Routine provides users 'live' information regarding the current colormap index, its
     * color data index, the red-green-blue component values at the index, and the
     * hue-saturation-value color space transformation of the same.
     *
     * @param indx   colormap entry index for the current node
     * @param cdata  data value associated with the current node
     * @param red    red component value
     * @param green  green component value
     * @param blue   blue component value
     * @param hue    hue component value
     * @param sat    saturation component value
     * @param val    value component value
     */
    public void setFeedbackText(int indx, double cdata, float red, float green, float blue,
                                float hue, float sat, float val) {
        // The colormap index is shown as a plain integer.
        String itmp = Integer.toString(indx).trim();
        itext.setText(itmp);
        // Next step converts double to string
        NumberFormat format = NumberFormat.getInstance();
        // Values below 1e-3, including zero and all negative values, and values above 999 use the
        // exponent pattern. For example, 1234.5 gives "1.2345E3", 0.0005 gives "5E-4", and 0 gives
        // "0E0". Everything else uses four fixed decimals, so 12.5 gives "12.5000".
        if ((cdata < 1.e-3) || (cdata > 999.)) {
            format.setMaximumFractionDigits(4);
            format.setMaximumIntegerDigits(1);
            DecimalFormat dformat = (DecimalFormat) format;
            dformat.applyPattern("0.####E0");
        } // if cdata small
        else {
            format.setMaximumFractionDigits(4);
            format.setMaximumIntegerDigits(3);
            DecimalFormat dformat = (DecimalFormat) format;
            dformat.applyPattern("0.0000");
        } // else cdata big
        String dtmp = format.format(cdata);
        ctext.setText(dtmp);

        // The color components are fractions scaled to 0-255 and rounded. For example, 0.5 gives
        // 127.5, which rounds to 128, and 1.0 gives 255.
        int redint = Math.round(255 * red);
        int greenint = Math.round(255 * green);
        int blueint = Math.round(255 * blue);
        // Hue is scaled by 360, so 1.0 shows 360 and 0.5 shows 180. Saturation and value are shown
        // as percentages, for example 0.25 gives 25.
        int hueint = Math.round(360 * hue);
        int satint = Math.round(100 * sat);
        int valint = Math.round(100 * val);
        String rtmp = Integer.toString(redint).trim();
        String gtmp = Integer.toString(greenint).trim();
        String btmp = Integer.toString(blueint).trim();
        String htmp = Integer.toString(hueint).trim();
        String stmp = Integer.toString(satint).trim();
        String vtmp = Integer.toString(valint).trim();
        rtext.setText(rtmp);
        gtext.setText(gtmp);
        btext.setText(btmp);
        htext.setText(htmp);
        stext.setText(stmp);
        vtext.setText(vtmp);
    } // setFeedbackText

    /**
     * Clears only the eight value labels and leaves the captions in place. The constructor uses it
     * to start with an empty panel.
     */
    public void setFeedbackTextBlank() {
        itext.setText("");
        ctext.setText("");
        rtext.setText("");
        gtext.setText("");
        btext.setText("");
        htext.setText("");
        stext.setText("");
        vtext.setText("");
    } // setFeedbackTextBlank

    /**
     * Double.parseDouble trims surrounding spaces and accepts forms like "1e3" or "NaN". Anything
     * it rejects, including an empty field, makes the model reset its color limits instead of
     * changing the minimum.
     */
    void processCminText() {
        try {
            double newCmin = Double.parseDouble(cminText.getText());
            editor.getModel().setColorLimits(0,newCmin);
        } catch(NumberFormatException nfe) {
            editor.getModel().resetColorLimits();
        }
    } // processCminText

    /**
     * Works the same way for the maximum, passing index 1 to setColorLimits.
     */
    void processCmaxText() {
        try {
            double newCmax = Double.parseDouble(cmaxText.getText());
            editor.getModel().setColorLimits(1,newCmax);
        } catch(NumberFormatException nfe) {
            editor.getModel().resetColorLimits();
        }
    } // processCmaxText

    /**
     * The work is queued through SynchronousInvokeUtility and skipped if the frame is disposed by
     * the time it runs. Disabling also empties both fields. Enabling leaves them empty until
     * setColorLimitsText fills them.
     */
    public void setColorLimitsEnabled(final boolean enable) {
        Runnable runme =new Runnable() {
            public void run() {
                if (!isDisposed()) {
                    if (enable) {
                        cminText.setEnabled(true);
                        cmaxText.setEnabled(true);
                        cminLabel.setEnabled(true);
                        cmaxLabel.setEnabled(true);
                    }
                    else {
                        cminText.setEnabled(false);
                        cmaxText.setEnabled(false);
                        cminLabel.setEnabled(false);
                        cmaxLabel.setEnabled(false);
                        cminText.setText("");
                        cmaxText.setText("");
                    } // Disable and clear color limits
                }
            }
        };
        SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(runme));
    }

    /**
     * Toggles the marker-color action directly on the event thread, and otherwise posts the change
     * to run there later.
     */
    public void setEditColorEnabled(final boolean enableFinal) {
        if (SwingUtilities.isEventDispatchThread()) {
            colorAction.setEnabled(enableFinal);
        }
        else {
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    colorAction.setEnabled(enableFinal);
                }
            });
        } // else not event thread
    } // setEditColorEnabled

    /**
     * Toggles the delete action under the same threading rule as setEditColorEnabled.
     */
    public void setDeleteNodeEnabled(final boolean enableFinal) {
        if (SwingUtilities.isEventDispatchThread()) {
            deleteAction.setEnabled(enableFinal);
        }
        else {
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    deleteAction.setEnabled(enableFinal);
                }
            });
        } // else not event thread
    } // setDeleteNodeEnabled


    /**
     * Selects the interpolation color space shown in the combo box without
     * triggering the combo box action.
     *
     * @param modeFinal  index of the color space to select
     */
    public void setInterpModeCombo(final int modeFinal) {
        // This works because the combo box fires its action event synchronously inside
        // setSelectedIndex, while the flag is false. The listener sees the flag as true again only
        // for later user selections.
        if (SwingUtilities.isEventDispatchThread()) {
            interpmodePerformAction = false;
            interpCmapCombo.setSelectedIndex(modeFinal);
            interpmodePerformAction = true;
        }
        else {
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    interpmodePerformAction = false;
                    interpCmapCombo.setSelectedIndex(modeFinal);
                    interpmodePerformAction = true;
                }
            });
        } // else not event thread
    } // setInterpModeCombo

    /**
     * Requests focus for the window first, so that the OK button's request takes effect inside an
     * active window.
     */
    public void focusOnOk() {
        if (SwingUtilities.isEventDispatchThread()) {
            requestFocus();
            okButton.requestFocus();
        } // if
        else {
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    CMEditFrame.this.requestFocus();
                    okButton.requestFocus();
                } // run
            });
        } // else
    } // focusOnOk

    // Closes the editor through the MATLAB queue
    public void close() {
        // Needs a live editor, so it has to run before dispose clears the editor field.
        editor.getMatlabQue().MATLAB_OffCmapEditor(editor);
    } // close

    /**
     * Uses the frame's current size as the minimum and its current bounds as the reference, so
     * call it once the window has its intended size.
     */
    public void setMinimumSize() {
        setMinimumSize (getSize(), getBounds());
    } // setMinimumSize

    /**
     * From here on, every move or resize of the frame passes through resize().
     */
    public void setMinimumSize (Dimension minimumSize, Rectangle originalBounds) {
        fMinSize = minimumSize;
        fOldBounds = originalBounds;
        fResizeListener = new ResizeListener();
        addComponentListener (fResizeListener);
    } // setMinimumSize


    /**
     * Both resizes and moves go to resize(), because dragging the left or top edge changes
     * position as well as size.
     */
    private class ResizeListener extends ComponentAdapter {
        public void componentResized(ComponentEvent ce) { resize(); }
        public void componentMoved(ComponentEvent ce) { resize(); }
    }

    private void resize() {
        // The listener is detached while the bounds are corrected, because setBounds raises
        // further component events that would otherwise re-enter this method.
        removeComponentListener(fResizeListener);

        Rectangle bounds = getBounds();
        if ((bounds.width < fMinSize.width) || (bounds.height < fMinSize.height)) {
            Rectangle revised_bounds = new Rectangle();
            // If the left edge did not move, the right edge was dragged, so the window keeps its x
            // and grows back to the minimum. Otherwise the right edge stays fixed. For example,
            // with a minimum of 400 and a left edge dragged to x=200 at width 350, the new x is
            // 200+350-400=150, keeping the right edge at 550.
            if (bounds.width < fMinSize.width) {
                revised_bounds.width = fMinSize.width;
                if (bounds.x == fOldBounds.x) {
                    revised_bounds.x = fOldBounds.x;
                } // if dynamically resizing
                else {
                    revised_bounds.x = bounds.x + bounds.width - fMinSize.width;
                } // else programatically sizing
            } // if
            else {
                revised_bounds.width = bounds.width;
                revised_bounds.x = bounds.x;
            } // else

            // Height follows the same rule. An unchanged y means the bottom edge was dragged, and
            // otherwise the bottom edge is kept where it is.
            if (bounds.height < fMinSize.height) {
                revised_bounds.height = fMinSize.height;
                if (bounds.y == fOldBounds.y) {
                    revised_bounds.y = fOldBounds.y;
                } // if dynamically resizing
                else {
                    revised_bounds.y = bounds.y + bounds.height - fMinSize.height;
                } // else programatically sizing
            } // if
            else {
                revised_bounds.height = bounds.height;
                revised_bounds.y = bounds.y;
            } // else

            setBounds (revised_bounds);
            validate();
        } // if too small

        // The bounds are recorded after any correction, whether or not one was needed, so the next
        // event compares against the size actually accepted.
        fOldBounds = getBounds();
        addComponentListener (fResizeListener);
    } // resize
} // class CMEditFrame
