/*
 * Builds a panel that lists demo classes by their simple names and runs the static main method of
 * each selected class through reflection. The constructor lays out the list, an appearance menu
 * and two buttons, and registers this panel as the listener for all of them. It then fills the
 * list and sets the menu to the current appearance. Selection changes in the list enable or
 * disable the Launch button, and menu changes set the global appearance. Action commands lead to
 * launching, exiting or a garbage-collection pass. The list and fDemoTable share keys: each list
 * row is a key into the table that yields the full class name.
 */
package com.mathworks.toolbox.physmod;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class DemoPhysmod extends MWPanel 
                                implements ActionListener, ItemListener 
{
 	private MWTList fDemoList;
	private MWButton fLaunchButton;
	private MWButton fQuitButton;
	private MWChoice fAppearanceMenu;

	/**
	 * Fully qualified names of classes that must each have a public static main(String[]). Each
	 * entry becomes one list row, shown as the text after its last dot.
	 */
	private static final String DEMOS[] = {
		"com.mathworks.toolbox.physmod.pmsimulink.LinearDriverConstraint",
		"com.mathworks.toolbox.physmod.pmsimulink.AngleDriverConstraint",
		"com.mathworks.toolbox.physmod.pmsimulink.DistanceDriverConstraint",
		"com.mathworks.toolbox.physmod.pmsimulink.PointCurveConstraint",

		"com.mathworks.toolbox.physmod.pmsimulink.GroundBlock",
		"com.mathworks.toolbox.physmod.pmsimulink.EventActuatorBlock",
		"com.mathworks.toolbox.physmod.pmsimulink.InitialConditionBlock",
		"com.mathworks.toolbox.physmod.pmsimulink.JointBlock",
		"com.mathworks.toolbox.physmod.pmsimulink.MechanicalBodyBlock",
		"com.mathworks.toolbox.physmod.pmsimulink.MechanicalSensorBlock",
		"com.mathworks.toolbox.physmod.pmsimulink.MechanicalActuatorBlock",
		"com.mathworks.toolbox.physmod.pmsimulink.ReferenceFrameBlock",
		"com.mathworks.toolbox.physmod.pmsimulink.SimpleBlockTemplate",
		"com.mathworks.toolbox.physmod.pmsimulink.SimulinkBlockProxy",
		"com.mathworks.toolbox.physmod.pmsimulink.WeldBlock",

		"com.mathworks.toolbox.physmod.pmwt.PropertyValuePanel",

		"com.mathworks.toolbox.physmod.pmutil.WrappingText"
	};

	/**
	 * Maps the simple name shown in fDemoList to the full class name in DEMOS. It is sized to
	 * DEMOS.length and must exist before populateList runs.
	 */
	private Hashtable fDemoTable;
		
	// ====================================================================
	//
	// Private Members
	//
	// ====================================================================

	private void populateList() {
		String key = null;
		for ( int i = 0; i < DEMOS.length; i++ ) {
			// Keeps the text after the last dot; for example,
			// com.mathworks.toolbox.physmod.pmutil.WrappingText gives WrappingText. If two entries
			// shared a simple name, the table would keep only the later class while the list would
			// show two rows.
			key = DEMOS[i].substring( DEMOS[i].lastIndexOf(".")+1 );
			fDemoTable.put( key, DEMOS[i] );
			fDemoList.add( key );
		} 
	}
	
	private void launchItems() {
		// Launch Selected Items
		int selit = fDemoList.getFirstSelectedItem();	
		
		// Walks every selected row in list order, so a multi-selection launches several demos in
		// one action; -1 marks the end of the selection.
		while ( selit != -1 ) {
		 	String key = fDemoList.getItemString( selit );
			String wanted = (String)fDemoTable.get(key);
			try {			
				Class theClass = Class.forName(wanted);
				// The parameter type is the String[] class, looked up by its JVM descriptor, so
				// getMethod matches only a public main(String[]).
				Class [] argSign = {Class.forName("[Ljava.lang.String;")};
				Method myMain = theClass.getMethod("main", argSign);
				Object [] args = { new String [] {} };
				// A null receiver works because main is static; each demo is given an empty
				// argument array.
				myMain.invoke( null, args );
			} catch (Exception a) {
				// A class that is missing, lacks such a main, or throws is reported here, and the
				// loop still moves on to the next selected row.
				a.printStackTrace();
			}
			selit = fDemoList.getNextSelectedItem(selit);
		}
	} 
	
	private void appearanceChange() {
		// Menu index maps to the value passed to setAppearance as 0 to 1, 1 to 2 and 2 to 0, and
		// any other index changes nothing. initializeAppearance applies the inverse mapping, so
		// the two must change together.
		int selectedItem = fAppearanceMenu.getSelectedIndex();

		// menu order: Windows, Unix, Macintosh
		if (selectedItem == 0)
			PlatformInfo.setAppearance(1);
		else if (selectedItem == 1)
			PlatformInfo.setAppearance(2);
		else if (selectedItem == 2)
			PlatformInfo.setAppearance(0);
	}
	
	// ====================================================================
	//
	// Event Processing
	//
	// ====================================================================

	public void actionPerformed(ActionEvent event) {
		String eventSource = event.getActionCommand();
		// The list and the Launch button both carry the command Launch, so either one calls
		// launchItems. The east button carries Quit or Garbage, depending on the platform check in
		// the constructor.
		if ( eventSource == "Launch" ) {
			launchItems();
		} else if ( eventSource == "Quit" ) {
			System.exit(0);
		} else if ( eventSource == "Garbage" ) {
			System.gc();
			// Runs pending finalizers after the collection request.
			System.runFinalization();
		} 
	}

	private void hiliteLaunchButton() {
		// pick up the current state and use it.
		fLaunchButton.setEnabled( fDemoList.hasSelection() );
	} 

	public void itemStateChanged(ItemEvent event) {
		// Both the list and the appearance menu send item events here, and the event source picks
		// the handler.
		if ( event.getItemSelectable() == fDemoList )
			hiliteLaunchButton();
		else if ( event.getItemSelectable() == fAppearanceMenu ) 
			appearanceChange();
	}

	public void setEnabled(boolean state) {
		super.setEnabled(state);
		// Enabling does not force Launch on: its state is worked out again from the list
		// selection, so it stays off while nothing is selected.
		if (state == true) {
			hiliteLaunchButton();
		} else {
			fLaunchButton.setEnabled(state);
		}

		if (fQuitButton != null)
			fQuitButton.setEnabled(state);
			
		fAppearanceMenu.setEnabled(state);
	} 

	public Insets getInsets() {
		// Gives a 5-pixel margin on the left and right and none at the top or bottom.
		return new Insets(0, 5, 0, 5);
	}

	public void update(Graphics graphics) {
		// Paints directly, skipping the background clear that the default AWT update performs
		// first.
		paint(graphics);
	}
	
	private void initializeAppearance() {
		int appearance = PlatformInfo.getAppearance();
		
		// Inverse of the mapping in appearanceChange; for example, appearance 2 selects index 1,
		// and choosing index 1 sets 2 again.
		if (appearance == 1)
			fAppearanceMenu.select(0);
		else if (appearance == 2)
			fAppearanceMenu.select(1);
		else if (appearance == 0)
			fAppearanceMenu.select(2);			
	}

	public DemoPhysmod() {
		fDemoTable = new Hashtable(DEMOS.length); 
		setOpaque(false);		

		setSize( 400, 300 );
		setLayout( new BorderLayout() );
		
		// Create the selection list
		fDemoList = new MWTList();
		fDemoList.addActionListener(this);
		fDemoList.setActionCommand("Launch");
		fDemoList.addItemListener(this);
		fDemoList.setWholeItemHilite(true);
		fDemoList.setWholeItemSelect(true);
		fDemoList.setHiliteItemHilite(true);
		// Multi-selection lets one Launch action start several demos.
		fDemoList.setMultiSelection(true);
		fDemoList.setHeader("Pick a Demo:");
		fDemoList.setFont( new Font("Dialog", Font.PLAIN, 12 ) );
		add( fDemoList, BorderLayout.CENTER );

		// create the button panel
		MWPanel panelSouth = new MWPanel();
		panelSouth.setLayout(new BorderLayout());
		add( panelSouth, BorderLayout.SOUTH );
		
		MWPanel panelWest = new MWPanel();
		panelWest.setLayout(new FlowLayout(FlowLayout.LEFT));
		panelSouth.add( panelWest, BorderLayout.WEST );
		
		MWPanel panelEast = new MWPanel();
		panelEast.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panelSouth.add( panelEast, BorderLayout.EAST );
		
		
		// Platform Menu 
		fAppearanceMenu = new MWChoice();  
		fAppearanceMenu.add("Windows");
		fAppearanceMenu.add("Unix");
		fAppearanceMenu.add("Macintosh");
		fAppearanceMenu.addItemListener(this);
		fAppearanceMenu.setEnabled(true);
		panelWest.add( fAppearanceMenu );
		
		// A platform value of 0 gets a button that runs garbage collection instead of one that
		// exits the process.
		if ( PlatformInfo.getPlatform() == 0) {
			// Quit Button
			fQuitButton = new MWButton( "Garbage" );
			fQuitButton.addActionListener(this);
			fQuitButton.setEnabled(true);
			fQuitButton.setActionCommand("Garbage");
			panelEast.add( fQuitButton );
		} else {
			// Quit Button
			fQuitButton = new MWButton( "Quit" );
			fQuitButton.addActionListener(this);
			fQuitButton.setEnabled(true);
			fQuitButton.setActionCommand("Quit");
			panelEast.add( fQuitButton );
		}
		
		// Launch Button
		fLaunchButton = new MWButton( "Launch" );
		fLaunchButton.addActionListener(this);
		// Starts disabled because the list has no selection yet; itemStateChanged and setEnabled
		// keep it in step afterwards.
		fLaunchButton.setEnabled(false);
		fLaunchButton.setActionCommand("Launch");
		panelEast.add( fLaunchButton );

		// Both calls need the list, table and menu built above, so they come last.
		populateList();
		initializeAppearance();
				
	} // DemoPhysmod

	// ====================================================================
	//
	// Main Test Function
	//
	// ====================================================================

	public static void main( String[] args ) {
		// Runs the panel on its own in a 400 by 300 frame. The frame listens through an activater
		// bound to this panel and a resizer given 300 and 120.
		MWFrame launcher = new MWFrame( "Demo Physmod" );
		launcher.setSize( 400, 300 );
		DemoPhysmod appInstance = new DemoPhysmod();
		launcher.add( appInstance, BorderLayout.CENTER );		
		MWWindowActivater windowActivater = new MWWindowActivater(appInstance);
		launcher.addWindowListener( windowActivater);
		launcher.addComponentListener(new MWWindowResizer( 300, 120 ) );
		launcher.show();
	} // main
	
} // DemoPhysmod
