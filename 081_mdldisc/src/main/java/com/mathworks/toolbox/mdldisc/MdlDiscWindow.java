package com.mathworks.toolbox.mdldisc;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * This Window represents the initial window interface of MDLDISC Toolbox 
 * MJFrame is the swing replacement of JFrame 
 */
 public class MdlDiscWindow extends MJFrame {

	 public MdlDisc discEngine = null;
	 LayoutManager layoutMgr = null; 
	 ToolManager tm = null;
	 public DiscTree mdlDiscTree = null;
	 public MJLabel nodeStatus;

	
	/**
	 initialize the GUI
	*/
	public MdlDiscWindow(MdlDisc de) {
		discEngine = de;
		// The static back-reference is set before initialize, so it already points to this window
		// while the GUI is being built.
		MdlDisc.discWindow = this;
		initialize();
	}
	/**
	 default contructor, useful during debugging the GUI
	*/
	public MdlDiscWindow()	{
		// With no engine, initialize skips populating the tree.
		discEngine = null;
		initialize();
	}
	// the main method
	public static void main(String args[]) {
		new MdlDiscWindow();
	}
	/**
	 * Worked example for a 1440x900 screen: border = 40, usable area 1360x820, result 680x574.
	 */
	public Dimension getPreferredSize() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int border;
		// 1/36 of the screen width on each side should be free of Dialog
		border=screenSize.width/36;
		// set the screenSize, after excluding the border reserved 
		screenSize.setSize(screenSize.width-2*border,screenSize.height-2*border);
		// returns dialog size: 50% of the width, 70% of the height
		return new Dimension(screenSize.width*50/100,screenSize.height*70/100);	
	}
	
	/**
	* computes the initial location of the window
	* @return Point representing the initial location
	*/
	private Point getInitialLocation() {
		// system screen size of the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// border amount to be placed free of window
		int border = screenSize.width/36;
		// return the border space reserved
		return new Point(border,border);
	}
	/**
	* get the menu at index 'menu', and find subitem at 'index'
	* 'menu' starts with 0 for the leftmost menu
	* 'index' starts with 0 for the first item in a menu
	* @return the MJMenuItem at specified location
	*/
	public MJMenuItem getMenuItemAt(int menu, int index) {
		// JMenu.getItem yields null for a separator, and the cast of null succeeds, so a separator
		// position returns null. Any other non-MJMenuItem entry throws ClassCastException.
		return (MJMenuItem)menuBar.getMenu(menu).getItem(index);
	}
	/**
	* get the menu at index 'menu'
	* 'menu' starts with 0 for the leftmost menu
	* @return the MJMenu object that is located at 'menu'
	*/
	public MJMenu getMenuAt(int menu) {
		return (MJMenu)menuBar.getMenu(menu);
	}
	/**
	* Returns a MJButton in JToolBar at the given index.
	* it returns null, if the tool bar component is of different type
	* @return MJButton at the index 'buttn'
	*/
	public MJButton getToolButtonAt(int butn) {
		MJButton bt = null;
		try {
			// Toolbar entries that are not MJButton, such as separators, return null instead of
			// throwing.
			bt = (MJButton) toolBar.getComponentAtIndex(butn);
		} catch(ClassCastException cce) {
			bt = null;
		}
		return bt;
	}
	public void setRunMatlabSync(boolean onOff) {
		MdlDisc.runMatlabSync = onOff;
	}
	/**
	* fires a Button event
	*/
	public void click(final AbstractButton bt) {
		// The completion flag is cleared before queuing and set again only after doClick has run
		// on the event thread, so a caller polling it waits for the click itself, not just for the
		// queuing.
		MdlDisc.setCompleted(false);
		if(bt != null)
			SwingUtilities.invokeLater(
				new Runnable() { public void run() { bt.doClick(); MdlDisc.setCompleted(true); } }
			);
		else
			MdlDisc.setCompleted(true);
	}
	/**
	* fires a MDLDISCTree node event
	*/
	public void setTreeNodeAt(final int row) {
		// Selecting the row that is already selected returns at once and leaves the completion
		// flag untouched.
		if(mdlDiscTree.getMaxSelectionRow() == row) return;
		// Same handshake as click: the flag stays false until the queued selection has run.
		MdlDisc.setCompleted(false);
		SwingUtilities.invokeLater(
			new Runnable() { public void run() { mdlDiscTree.setSelectionRow(row); MdlDisc.setCompleted(true);} }
		);
	}
	public void initialize() {
		//set the default behavior of this window, while closing this frame
		//Destroys the window, but does not exit the Application
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		//set the frame title
		setTitle(MdlDisc.getString("title"));
		//set the frame name
		setName(MdlDisc.getString("title"));
		//tell java what icon should be used for this window
		setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource(MdlDisc.getString("imgicon"))));
		
		//create the manager which is responsible for holding all the available tools
		tm = new ToolManager();
		//get the menu from the properties file and dynamically create the menubar with the help of manager
		String items[] = Util.tokenize(MdlDisc.getString("menuBar"),"|");
		menuBar = tm.createMenuBar(items);
		setJMenuBar(menuBar);
		// create the tool bar also in similar way with help of manager
		items = Util.tokenize(MdlDisc.getString("toolBar"),"|");
		toolBar = tm.createToolBar(items);	
		//add the prepared tool bar to the window
		getContentPane().add(toolBar, BorderLayout.NORTH);
		
		//create the status bar
		statusBar = tm.createStatusBar();
		//add to window content pane
		getContentPane().add(statusBar, BorderLayout.SOUTH);

		//set the location and size of Dialog
		setLocation(getInitialLocation());
		// Both location and size are derived from the screen width border, so the window sits
		// border pixels from the top-left corner.
		setSize(getPreferredSize());

		//next step is to construct the content pane of this window

		// the content pane will have the JTree and the right side panel
		// create the Mdl Disc tree object
		nodeStatus = new MJLabel(" ");
		nodeStatus.setName("Node Status");
		nodeStatus.setForeground(SystemColor.blue);
		mdlDiscTree = new DiscTree();
		
		MJPanel left	= new MJPanel();
		left.setLayout(new BorderLayout());
		left.add(nodeStatus, BorderLayout.NORTH);
		left.add(mdlDiscTree, BorderLayout.CENTER);
		MJScrollPane jsp = new MJScrollPane(left);
		//construct the required layout managers 
		GridBagLayout glMain, glUp, glSb;
		glMain	= new GridBagLayout();
		glUp	= new GridBagLayout();
		glSb	= new GridBagLayout();
		// there are two rigth panels, create required titles/borders
		// padding to be used
		final Insets p = new Insets(2,2,2,2);
		final TitledBorder b1 = new TitledBorder(BorderFactory.createLineBorder(SystemColor.controlText,1),MdlDisc.getString("UpPanelTitle"));
		final TitledBorder b2 = new TitledBorder(BorderFactory.createLineBorder(SystemColor.controlText,1),MdlDisc.getString("DownPanelTitle"));

		
		
		MJPanel rightSide = 	new MJPanel();
		MJPanel rightDown =		new MJPanel();
		// assing borders
		rightSide.setBorder(b1);
		rightDown.setBorder(b2);
		
		// assign corresponding layout managers
		rightSide.setLayout(glUp);
		rightDown.setLayout(glSb);
		
		// create the labels for right down side pane 
		statusString1		= Util.createLabel(MdlDisc.getString("statusString1"));
		statusString2		= Util.createLabel(MdlDisc.getString("statusString2"));
		statusString3		= Util.createLabel(MdlDisc.getString("statusString3"));
		statusString4		= Util.createLabel(MdlDisc.getString("statusString4"));
		statusStringValue1	= Util.createLabel("0");
		statusStringValue2	= Util.createLabel("0");
		statusStringValue3	= Util.createLabel("0");
		statusStringValue4	= Util.createLabel("0");
		
		// setting name for labels to be used with connectivity test
		statusStringValue1.setName(MdlDisc.getString("statusString1"));
		statusStringValue2.setName(MdlDisc.getString("statusString2"));
		statusStringValue3.setName(MdlDisc.getString("statusString3"));
		statusStringValue4.setName(MdlDisc.getString("statusString4"));
		statusStringValue1.setForeground(SystemColor.textText);
		statusStringValue2.setForeground(SystemColor.textText);
		statusStringValue3.setForeground(SystemColor.textText);
		statusStringValue4.setForeground(SystemColor.textText);
		
		
		
		
		//add the labels to the panel with the help of constraints
		Util.addComponent(rightDown, statusString1	,1,1,	0.0,0.0,	1,1,	GridBagConstraints.NONE,	p,	GridBagConstraints.WEST);
		Util.addComponent(rightDown, statusString2	,1,2,	0.0,0.0,	1,1,	GridBagConstraints.NONE,	p,	GridBagConstraints.WEST);
		Util.addComponent(rightDown, statusString3	,1,3,	0.0,0.0,	1,1,	GridBagConstraints.NONE,	p,	GridBagConstraints.WEST);
		Util.addComponent(rightDown, statusString4	,1,4,	0.0,0.0,	1,1,	GridBagConstraints.NONE,	p,	GridBagConstraints.NORTH);

		Util.addComponent(rightDown, statusStringValue1	,2,1,	1.0,0.0,	1,1,	GridBagConstraints.NONE,	p,	GridBagConstraints.WEST);
		Util.addComponent(rightDown, statusStringValue2	,2,2,	1.0,0.0,	1,1,	GridBagConstraints.NONE,	p,	GridBagConstraints.WEST);
		Util.addComponent(rightDown, statusStringValue3	,2,3,	1.0,0.0,	1,1,	GridBagConstraints.NONE,	p,	GridBagConstraints.WEST);
		Util.addComponent(rightDown, statusStringValue4	,2,4,	1.0,0.0,	1,1,	GridBagConstraints.NONE,	p,	GridBagConstraints.WEST);
		
		// This empty panel takes the leftover space, keeping the status rows packed at the top.
		Util.addComponent(rightDown, new MJPanel()	,1,5,	1.0,1.0,	2,0,	GridBagConstraints.BOTH,	p,	GridBagConstraints.WEST);
		
		
		// prepare the components on the upper side
		paramString1 = Util.createLabel(MdlDisc.getString("paramString1"));
		paramString2 = Util.createLabel(MdlDisc.getString("paramString2"));
		paramString3 = Util.createLabel(MdlDisc.getString("paramString3"));
		paramString4 = Util.createLabel(MdlDisc.getString("paramString4"));
		paramString5 = Util.createLabel(MdlDisc.getString("paramString5"));
		paramString6 = Util.createLabel(MdlDisc.getString("paramString6"));
		paramString7 = Util.createLabel(MdlDisc.getString("paramString7"));
		storeButton = (MJButton)tm.createToolButton(MdlDisc.getString("paramString8"));
		storeButton.setFlyOverAppearance(false);
		discardButton = (MJButton)tm.createToolButton(MdlDisc.getString("paramString9"));
		discardButton.setFlyOverAppearance(false);
		discretizeButton = (MJButton)tm.createToolButton(MdlDisc.getString("paramString11"));
		discretizeButton.setFlyOverAppearance(false);
		discretizeButton.setMargin(new Insets(1,40,1,40));
		// create the MJTextField(s), to be put into the right most side panel
		paramStringValue1 = new MJTextField(10);
		// The background matches the label and the border is removed, so the field reads like a
		// label.
		paramStringValue1.setBackground(paramString1.getBackground());
		paramStringValue1.setBorder(BorderFactory.createEmptyBorder());
		methodCmbx = new MJComboBox(Util.tokenize(MdlDisc.getString("methodString"),"|"));
		methodCmbx.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(java.awt.event.ActionEvent e) { 
				// the critical frequency is only editable for the fourth method
				if(methodCmbx.getSelectedIndex() == 3) {
					cfTxt.setEnabled(true);
					cfTxt.setBackground(stTxt.getBackground());
					cfUnitCmbx.setEnabled(true);
					paramString5.setEnabled(true);
				} else {
					cfTxt.setEnabled(false);
					cfUnitCmbx.setEnabled(false);
					cfTxt.setBackground(paramString5.getBackground());
					paramString5.setEnabled(false);
				}
			}
		});
		stTxt = new DiscTextField(10);
		stTxt.setText(MdlDisc.getString("defaultSampleTime"));
		offsetTxt = new MJTextField(10);
		offsetTxt.setText(MdlDisc.getString("defaultOffset"));
		cfTxt = new MJTextField(7);
		cfTxt.setText(MdlDisc.getString("defaultCf"));
		cfUnitCmbx = new MJComboBox(Util.tokenize(MdlDisc.getString("cfUnitString"),"|"));
		replaceWithCmbx = new MJComboBox(Util.tokenize(MdlDisc.getString("replaceWithString"),"|")); 
		replaceCmbx = new MJComboBox(Util.tokenize(MdlDisc.getString("replaceString"),"|")); 
		destinationCmbx = new MJComboBox(Util.tokenize(MdlDisc.getString("destinationString"),"|"));
		// This initial disabled state matches the default method index 0 and mirrors the else
		// branch of the listener above.
		cfTxt.setEnabled(false);
		cfUnitCmbx.setEnabled(false);
		cfTxt.setBackground(paramString5.getBackground());
		paramString5.setEnabled(false);

		/**
		For visual grouping of the function parameters a line 
		is used to separate these from the function name
		*/
		JSeparator jspr = new JSeparator();
		//add them onto the panel using constraints and insert 
		Util.addComponent(rightSide, paramString1		,1,1,	0.0,1.0,	3,1,	GridBagConstraints.BOTH,	p,	GridBagConstraints.EAST);
		Util.addComponent(rightSide, paramStringValue1	,4,1,	1.0,1.0,	4,1,	GridBagConstraints.HORIZONTAL,	p,	GridBagConstraints.WEST);

		Util.addComponent(rightSide, jspr				,1,2,	1.0,0.0,	7,1,	GridBagConstraints.HORIZONTAL,	p,	GridBagConstraints.CENTER);
		
		Util.addComponent(rightSide, paramString2		,1,3,	0.0,1.0,	3,1,	GridBagConstraints.BOTH,	p,	GridBagConstraints.EAST);
		Util.addComponent(rightSide, methodCmbx			,4,3,	1.0,1.0,	4,1,	GridBagConstraints.HORIZONTAL,	p,	GridBagConstraints.WEST);

		Util.addComponent(rightSide, paramString3		,1,4,	0.0,1.0,	3,1,	GridBagConstraints.BOTH,	p,	GridBagConstraints.EAST);
		Util.addComponent(rightSide, stTxt				,4,4,	1.0,1.0,	4,1,	GridBagConstraints.HORIZONTAL,	p,	GridBagConstraints.WEST);

		Util.addComponent(rightSide, paramString5		,1,5,	0.0,1.0,	3,1,	GridBagConstraints.BOTH,	p,	GridBagConstraints.EAST);
		Util.addComponent(rightSide, cfTxt				,4,5,	1.0,1.0,	3,1,	GridBagConstraints.HORIZONTAL,	p,	GridBagConstraints.WEST);
		Util.addComponent(rightSide, cfUnitCmbx			,7,5,	0.0,1.0,	1,1,	GridBagConstraints.NONE,	p,	GridBagConstraints.WEST);
		
		//second separator
		jspr = new JSeparator();
		// Rows after the second separator, which is at row 6, count from here. For example, the
		// button panel lands at row+4 = 11.
		int row = 7;

		Util.addComponent(rightSide, jspr				,1,6,	1.0,0.0,	7,1,	GridBagConstraints.HORIZONTAL,	p,	GridBagConstraints.WEST);

		Util.addComponent(rightSide, paramString6		,1,row,	1.0,1.0,	7,1,	GridBagConstraints.BOTH,	p,	GridBagConstraints.EAST);
		Util.addComponent(rightSide, replaceCmbx		,1,row+1,1.0,1.0,	7,1,	GridBagConstraints.HORIZONTAL,	p,	GridBagConstraints.WEST);
		replaceCmbx.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(java.awt.event.ActionEvent e) { 
				// Block choice applies only to replaceCmbx indexes 2 and 3. Delete additionally
				// needs more than two entries and an entry other than the first.
				if(replaceCmbx.getSelectedIndex() > 1)	{
					blockChoiceCmbx.setEnabled(true);
					paramString10.setEnabled(true);
					if(blockChoiceCmbx.getItemCount() > 2 && blockChoiceCmbx.getSelectedIndex() > 0)
						delButton.setEnabled(true);
				} else {
					delButton.setEnabled(false);
					blockChoiceCmbx.setEnabled(false);
					paramString10.setEnabled(false);
				}
			}
		});
		paramString10 = Util.createLabel(MdlDisc.getString("paramString10"));
		blockChoiceCmbx = new MJComboBox(new String[]{" "});
		delButton = (MJButton)tm.createToolButton("Delete");
		blockChoiceCmbx.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(java.awt.event.ActionEvent e) { 
				// Same delete rule as in the replaceCmbx listener. The first entry, or a list of
				// two or fewer entries, is never deletable.
				if(blockChoiceCmbx.getSelectedIndex() <= 0 || blockChoiceCmbx.getItemCount() <= 2) {
					delButton.setEnabled(false);
				} else {
					delButton.setEnabled(true);
				}
			}
		});
		MJPanel panLowRight = new MJPanel();
		panLowRight.setLayout(new GridBagLayout());
		Util.addComponent(panLowRight,paramString10	,1,1,	1.0,0.0,	5,1,	GridBagConstraints.HORIZONTAL,	p,	GridBagConstraints.CENTER);
		Util.addComponent(panLowRight,blockChoiceCmbx	,1,2,	1.0,0.0,	8,1,	GridBagConstraints.HORIZONTAL,	p,	GridBagConstraints.CENTER);
		Util.addComponent(panLowRight,delButton			,9,2,	0.0,0.0,	1,1,	GridBagConstraints.NONE,	p,	GridBagConstraints.WEST);
		Util.addComponent(rightSide, panLowRight,1,row+2,	1.0,0.0,	7,1,	GridBagConstraints.HORIZONTAL,	p,	GridBagConstraints.CENTER);
		// Start disabled to match the initial replaceCmbx index 0.
		delButton.setEnabled(false);
		blockChoiceCmbx.setEnabled(false);
		paramString10.setEnabled(false);

		//third separator
		jspr = new JSeparator();
		Util.addComponent(rightSide, jspr				,1,row+3,1.0,0.0,	7,1,	GridBagConstraints.HORIZONTAL,	p,	GridBagConstraints.WEST);

		MJPanel panLowLeft = new MJPanel();
		panLowLeft.setLayout(new GridBagLayout());
		Util.addComponent(panLowLeft,storeButton		,1,1,	0.0,1.0,	2,1,	GridBagConstraints.NONE,	p,	GridBagConstraints.EAST);
		Util.addComponent(panLowLeft,discardButton		,3,1,	0.0,1.0,	2,1,	GridBagConstraints.NONE,	p,	GridBagConstraints.WEST);
		Util.addComponent(panLowLeft,discretizeButton	,5,1,	1.0,1.0,	1,1,	GridBagConstraints.NONE,	p,	GridBagConstraints.EAST);
		Util.addComponent(rightSide, panLowLeft,1,row+4,	1.0,1.0,	7,1,	GridBagConstraints.HORIZONTAL,	p,	GridBagConstraints.CENTER);
		// Discard starts disabled.
		discardButton.setEnabled(false);
		
		MJPanel right	= new MJPanel();
		right.setLayout(glMain);
		Util.addComponent(right, jsp	,1,1,	1.0,1.0,	1,3,	GridBagConstraints.BOTH,	new Insets(1,1,1,1),	GridBagConstraints.CENTER);
		Util.addComponent(right, rightSide	,2,1,	0.0,0.0,	2,2,	GridBagConstraints.BOTH,	new Insets(1,1,1,1),	GridBagConstraints.CENTER);
		Util.addComponent(right, rightDown	,2,3,	0.0,1.0,	2,1,	GridBagConstraints.BOTH,	new Insets(1,1,1,1),	GridBagConstraints.CENTER);

		getContentPane().add(right, BorderLayout.CENTER);
		
		//adding tree selection listener to show the node status
		mdlDiscTree.addTreeSelectionListener(
			new DiscStatusTreeListener(new MJLabel[]{statusStringValue1,statusStringValue2,statusStringValue3,statusStringValue4,nodeStatus})
		);

		// by default select the first node, which represents root node
		mdlDiscTree.setSelectionRow(0);
		mdlDiscTree.setCellRenderer(new DiscTreeCellRenderer());

		mdlDiscTree.setScrollsOnExpand(false);

		// populate the disc data. discEngine will be null in case of GUI debug
		if(discEngine != null && discEngine.discData !=null)
			mdlDiscTree.populate(discEngine.discData);
		// create the Layout manager and add it as listener
		layoutMgr = new LayoutManager(this);
		addWindowListener(layoutMgr);

	}
	public void cleanUp() {
		//clean up the JTree
		mdlDiscTree.cleanUp();
	}
	/**
	* Similar to Applet's Init(), by overriding this method each
	* registered tool command is initialized with the current window
	*/
	public void addNotify() {
		// super.addNotify runs first. Then every registered tool command is initialised with this
		// window, once each time the frame is made displayable.
		super.addNotify();
		Enumeration ks = CommandRegistry.getToolKeys();
		while(ks.hasMoreElements())
			CommandRegistry.lookUp((String)ks.nextElement()).init(this);
	}
	/**
	* @return 0 for a valid combination, 1 for an invalid one (a message is shown),
	* 2 if the values are missing or not plain numbers
	*/
	private int isSampleTimeOffsetValidCombination(final String sampleTimeStr, final String offsetTimeStr, final String cfStr) {
		double sampleTime = 0, offsetTime = 0, cf = 0;
		// A missing critical frequency is not tested here, only the sample time and the offset.
		if(sampleTimeStr == null || offsetTimeStr == null)
			return 2;
		try {
			sampleTime	= Double.valueOf(sampleTimeStr).doubleValue();
			offsetTime	= Double.valueOf(offsetTimeStr).doubleValue();
			cf			= Double.valueOf(cfStr).doubleValue();
		} catch(NumberFormatException nfe) {
			return 2;
		}
		// test for non-positive sample time
		if(sampleTime <= 0) {
			Util.showMsg(MdlDisc.getString("errnegsample"), MdlDisc.getString("error.Dialog.Title"));
			return 1;
		}
		// test for offset time
		else if(offsetTime < 0) {
			Util.showMsg(MdlDisc.getString("errnegoffset"), MdlDisc.getString("error.Dialog.Title"));
			return 1;
		}
		// test for offset time against sample time
		else if(offsetTime >= sampleTime) {
			Util.showMsg(MdlDisc.getString("errbigoffset"), MdlDisc.getString("error.Dialog.Title"));
			return 1;
		}
		return 0;
	}
	/**
	* Read various combo boxes and text fields from the screen
	* and create the DiscControlParams.
	* Also the value from the blockChoiceCmbx is read.
	* If sample time, offset or critical frequency are not plain
	* numbers, try to evaluate them. If they cannot be
	* evaluated, return null.
	* @return The DiscControlParams object, null on error
	*/
	public DiscControlParams getDiscControlParams() {
		final String cfUnit = (String)cfUnitCmbx.getSelectedItem();
		final String replaceWithOptions[] = Util.tokenize(MdlDisc.getString("replaceWithOption"),"|");
		final String destinationOptions[] = Util.tokenize(MdlDisc.getString("destinationOption"),"|");
		String replaceWith = null, putInto = null;
		final int rCmbxIdx = replaceCmbx.getSelectedIndex();
		final int bCmbxIdx = blockChoiceCmbx.getSelectedIndex();
		// replaceCmbx holds four choices: indexes 0 and 2 take the first replaceWith option, 1 and
		// 3 the second. Indexes 0 and 1 always go to the first destination.
		if(rCmbxIdx == 0 || rCmbxIdx == 2)
			replaceWith = replaceWithOptions[0];
		else
			replaceWith = replaceWithOptions[1];
		// From index 2 on, the destination depends on the block list. A single entry takes the
		// second option, the first entry the third, and any later entry the fourth. The
		// destinationOption property therefore needs at least four entries.
		if(rCmbxIdx <= 1)
			putInto = destinationOptions[0];
		else if(blockChoiceCmbx.getItemCount() == 1)
			putInto = destinationOptions[1];
		else if(bCmbxIdx == 0)
			putInto = destinationOptions[2];
		else
			putInto = destinationOptions[3];
		
		// The first block list entry is not a block, so later entries shift down by one. For
		// example, a selection of 3 gives 2. Both 0 and -1 pass through unchanged.
		final int idx = (bCmbxIdx > 0 ? bCmbxIdx - 1 : bCmbxIdx);
		// The method combo index is used to pick from methodOption, so methodString and
		// methodOption must list the same methods in the same order.
		final String method = Util.tokenize(MdlDisc.getString("methodOption"),"|")[methodCmbx.getSelectedIndex()];
		final String[] stms = Util.parseSampleTimeExpr(stTxt.getText());
		/*
		* there must be a value for both sampletime and its offset
		* but if the sampletime is given as 0.2, offset 0 is assumed
		*/
		if(stms == null) {
			Util.showMsg(MdlDisc.getString("errwrongsampletime"), MdlDisc.getString("error.Dialog.Title"));
			return null;
		}
		// The offset field is always overwritten from the parsed sample time expression, so
		// whatever it held before is ignored. A single value such as 0.2 means offset 0.
		if(stms.length == 1)
			offsetTxt.setText("0");
		else 
			offsetTxt.setText(stms[1]);
		// On the "parammask" path the values are kept as strings. Values that are not plain
		// numbers are passed on for evaluation rather than rejected. On any other path only plain
		// numbers are accepted.
		if(replaceWith.equalsIgnoreCase("parammask")) {
			final int rv = isSampleTimeOffsetValidCombination(stms[0], offsetTxt.getText(), cfTxt.getText());
			// A result of 1 means a message was already shown, so the method returns null without
			// another message.
			if(rv==0)
				return new DiscControlParams(method,stms[0],offsetTxt.getText(),cfTxt.getText(),cfUnit,replaceWith,putInto,idx);
			else if(rv == 2) {
				// the value may be an evaluable expression (like pi, pi/2 etc)
				if(MdlDisc.checkEvaluated(new String[]{stms[0],offsetTxt.getText(),cfTxt.getText()}))
					return new DiscControlParams(method,stms[0],offsetTxt.getText(),cfTxt.getText(),cfUnit,replaceWith,putInto,idx);
				else
					// unable to evaluate, show a error message
					Util.showMsg(MdlDisc.getString("errnoevalexpr"), MdlDisc.getString("error.Dialog.Title"));
			}
		} else {
			// On this path a non-numeric value yields null with no message.
			if(isSampleTimeOffsetValidCombination(stms[0], offsetTxt.getText(), cfTxt.getText()) == 0) {
				// A validation result of 0 means all three strings parsed, so these conversions do
				// not throw.
				final double st = Double.valueOf(stms[0]).doubleValue();
				final double sto = Double.valueOf(offsetTxt.getText()).doubleValue();
				final double cf = Double.valueOf(cfTxt.getText()).doubleValue();
				return new DiscControlParams(method,st,sto,cf,cfUnit,replaceWith,putInto,idx);
			}
		} 
		
		
		return null;
	}
	public void setDiscControlParams(final DiscControlParams param) {
		// internal strings
		final String[] methods = Util.tokenize(MdlDisc.getString("methodOption"),"|");
		final String[] replWith = Util.tokenize(MdlDisc.getString("replaceWithOption"),"|");
		final String[] dests = Util.tokenize(MdlDisc.getString("destinationOption"),"|");
		// display strings as combo items
		final String[] cmb_items = Util.tokenize(MdlDisc.getString("methodString"),"|");
		final String[] cmb_sel_items = Util.tokenize(MdlDisc.getString("destinationString"),"|");
		final String[] cmb_sel_items_1 = Util.tokenize(MdlDisc.getString("replaceWithString"),"|");
		// index in items of the method combobox
		final int idx1 = Util.getIndexInArray(param.method, methods);
		final int idx2 = Util.getIndexInArray(param.replaceWith, replWith);
		// index in the replaceCmbx for specific choice
		int idx3;
		// A "delete" destination is shown as the "replace" destination.
		if(param.putInto.equalsIgnoreCase("delete"))
			idx3 = Util.getIndexInArray("replace", dests);
		else
			idx3 = Util.getIndexInArray(param.putInto, dests);
		/*
		* To hold sample time, offset i.e. , [2 1] or 3.14 etc.
		*/
		String strSt,strCf,strOff;
		strSt=strCf=strOff=null;
		if(param.strSampleTime != null)
			strSt = param.strSampleTime;
	    else
			strSt = String.valueOf(param.sampleTime);
			
		if(param.strCf != null)
			strCf = param.strCf;
		else
			strCf = String.valueOf(param.criticalFrequency);
		
		if(param.strOffset != null)
			strOff = param.strOffset;
		else
			strOff = String.valueOf(param.offset);
		// methodString and methodOption are read as parallel lists, so the internal method name
		// picks the display item at the same index.
		methodCmbx.setSelectedItem(cmb_items[idx1]);
		// This is the reverse of the mapping in getDiscControlParams: destination index 0 keeps
		// the replaceWith index, and any other destination moves it into the lower pair of
		// choices, 2 and 3.
		if(idx3 == 0)
			replaceCmbx.setSelectedIndex(idx2);
		else
			replaceCmbx.setSelectedIndex(idx2+2);
		blockChoiceCmbx.setSelectedIndex(0);
		// The critical frequency fields are only written for "prewarp". For other methods they
		// keep their current values.
		if(param.method.equalsIgnoreCase("prewarp")) {
			cfUnitCmbx.setSelectedItem(param.cfUnit);
			cfTxt.setText(strCf);
		}
		try {
			// A nonzero offset is shown in bracket form. For example, sample 0.1 with offset 0.05
			// gives "[0.1 0.05]". The "0" test skips parsing, and the parse also catches forms
			// such as "0.0".
			if(strOff.equalsIgnoreCase("0") == false && Double.valueOf(strOff).doubleValue() != 0.0)
				stTxt.setText("[".concat(strSt).concat(" ").concat(strOff).concat("]"));
			else
				stTxt.setText(strSt);
		} catch(NumberFormatException nfe) {
			stTxt.setText("[".concat(strSt).concat(" ").concat(strOff).concat("]"));
		}
		offsetTxt.setText(strOff);
	}
	
	public void resetDisplay() {
		statusStringValue1.setText("0");
		statusStringValue2.setText("0");
		statusStringValue3.setText("0");
		statusStringValue4.setText("0");
		paramStringValue1.setText(" ");
		methodCmbx.setSelectedIndex(0);
		stTxt.setText(MdlDisc.getString("defaultSampleTime"));
		offsetTxt.setText(MdlDisc.getString("defaultOffset"));
		cfTxt.setText(MdlDisc.getString("defaultCf"));
		cfUnitCmbx.setSelectedIndex(0);
		replaceWithCmbx.setSelectedIndex(0);
		destinationCmbx.setSelectedIndex(0);
		// An index of -1 clears the selection. getDiscControlParams then passes -1 through as the
		// block index.
		blockChoiceCmbx.setSelectedIndex(-1);
		// replaceCmbx is reset last. When its listener runs at index 0, it disables the block
		// choice, its label and the delete button.
		replaceCmbx.setSelectedIndex(0);
	}
	
 	
	public MJMenuBar menuBar;
	public MJToolBar toolBar;
	public MJLabel statusBar;
	 
	public MJLabel statusString1;
	public MJLabel statusString2;	
	public MJLabel statusString3;
	public MJLabel statusString4;
	public MJLabel statusStringValue1;
	public MJLabel statusStringValue2;	
	public MJLabel statusStringValue3;
	public MJLabel statusStringValue4;
	public MJLabel paramString1;
	public MJLabel paramString2;
	public MJLabel paramString3;
	public MJLabel paramString4;
	public MJLabel paramString5;
	public MJLabel paramString6;
	public MJLabel paramString7;
	public MJButton storeButton, discardButton, discretizeButton;
	public MJTextField paramStringValue1;
	// the combo box to hold various methods
	public MJComboBox methodCmbx;
	/**
	* the text box to store sampleTime, can be
	* sample time or [sampleTime offset]
	*/
	public MJTextField stTxt;
	public MJTextField offsetTxt;
	public MJTextField cfTxt;
	public MJComboBox cfUnitCmbx;
	// replacement options
	public MJComboBox replaceWithCmbx;
	// what to replace
	public MJComboBox replaceCmbx;
	// where to replace
	public MJComboBox destinationCmbx;
	public MJLabel paramString10;
	public MJComboBox blockChoiceCmbx;
	public MJButton delButton;
}
