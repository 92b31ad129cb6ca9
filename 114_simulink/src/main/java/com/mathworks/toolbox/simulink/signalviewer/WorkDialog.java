/*
 * Builds a fixed-layout AWT dialog for picking signals. It has a search field and filter choice at
 * the top, a model tree feeding a five-column signal list, a row of four mutually exclusive scope
 * buttons with icons, and a two-column list of selected signals below. The constructor places
 * every component by absolute bounds, wires the tree and both lists to notify each other, and
 * routes all button clicks through one listener. addNotify later shifts everything by the window
 * insets once, and paint draws icons and etched borders at fixed pixel positions over that layout.
 * Closing the window ends the process, while OK and Cancel only dispose this dialog and its parent
 * frame.
 */
package com.mathworks.toolbox.simulink.signalviewer;

import com.mathworks.mwt.MWGroupbox;
import com.mathworks.util.ResLoader;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;

public class WorkDialog extends Dialog
{
	/**
	 * Shared by all four scope icons so they are drawn at the same size.
	 */
	private final int IconWidth = 47;
	private final int IconHeight = 37;

	private SVTree       Tree;
    private SignalList   List;
    private SignalList   SSList;
    private MWGroupbox   TopBox;
    private MWGroupbox   BottomBox;
    private ResLoader    resources;

    /**
     * Fetched once when the class loads and handed to the tree and both signal lists, so all three
     * work against the same instance.
     */
    private static Simulink The_Matlab = Simulink.getSimulinkInstance();

    /**
     * Each icon gets an image, position and size in the constructor and is drawn by paint. Their x
     * positions (25, 200, 375, 550) are 175 pixels apart, lining up with the scope checkboxes at x
     * 77, 252, 427 and 600.
     */
    private StaticIcon CurrentIcon  = new StaticIcon(this); 
    private StaticIcon AboveIcon    = new StaticIcon(this);
    private StaticIcon BelowIcon    = new StaticIcon(this);
    private StaticIcon ListIcon     = new StaticIcon(this);

    Frame         ParentWindow;
	Label label7;
	Label label5;
	Label label2;
	Label label3;
	Choice FilterChoice;
	TextField SearchField;
	Button OKButton;
	Button CancelButton;
	Button HelpButton;
	Button RemoveButton;
	Button RemoveAllButton;
	Label FromLabel;
	Label label1;
	Checkbox CurrentButton;
	CheckboxGroup Group1;
	Checkbox BelowButton;
	Checkbox AboveButton;
	Checkbox ListButton;
	Label label4;
	Label label6;
	Label label8;

    public WorkDialog(Frame parent, boolean modal) {
		super(parent, modal);

		ParentWindow = parent;
		
		resources = new ResLoader(this);
		
		CurrentIcon.setImage(resources.loadImage("resources/current.gif"));
        CurrentIcon.setCoordinates(25, 350);
        CurrentIcon.setIconWidth(IconWidth);
        CurrentIcon.setIconHeight(IconHeight);
		AboveIcon.setImage(resources.loadImage("resources/above.gif"));
        AboveIcon.setCoordinates(375, 350);
        AboveIcon.setIconWidth(IconWidth);
        AboveIcon.setIconHeight(IconHeight);
		BelowIcon.setImage(resources.loadImage("resources/below.gif"));
        BelowIcon.setCoordinates(200, 350);
        BelowIcon.setIconWidth(IconWidth);
        BelowIcon.setIconHeight(IconHeight);
		ListIcon.setImage(resources.loadImage("resources/list.gif"));
        ListIcon.setCoordinates(550, 350);
        ListIcon.setIconWidth(IconWidth);
        ListIcon.setIconHeight(IconHeight);

		resources.waitForPendingImages();
		
        // With no layout manager every component needs explicit bounds. Before the peer exists
        // insets() returns zero, so the insets terms here add nothing and addNotify applies the
        // real offsets later.
        setLayout(null);
        setVisible(false);
        setSize(insets().left + insets().right + 750,insets().top + insets().bottom + 580);
		label7 = new Label("Current system");
		label7.setBounds(insets().left + 446,insets().top + 328,96,17);
		add(label7);
		// The label5/label3 pair sits beside BelowButton and the label7/label2 pair beside
		// AboveButton, giving each of those checkboxes a two-line caption.
		label5 = new Label("Current system");
		label5.setBounds(insets().left + 272,insets().top + 328,96,17);
		add(label5);
		label2 = new Label("and above");
		label2.setBounds(insets().left + 459,insets().top + 344,89,16);
		add(label2);
		label3 = new Label("and below");
		label3.setBounds(insets().left + 284,insets().top + 344,76,16);
		add(label3);
        FilterChoice = new Choice();
		FilterChoice.addItem("All signals");
		FilterChoice.addItem("Noninherited names only");
		FilterChoice.addItem("Labeled signals only");
		FilterChoice.addItem("Test points only");
		add(FilterChoice);
        FilterChoice.setBounds(insets().left + 512,insets().top + 25,214,20);
		FilterChoice.setFont(new Font("Dialog", Font.PLAIN, 12));
		SearchField = new TextField();
		SearchField.setBounds(insets().left + 20,insets().top + 25,460,22);
		SearchField.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(SearchField);
		OKButton = new Button();
		OKButton.setLabel("OK");
		OKButton.setBounds(insets().left + 236,insets().top + 541,74,22);
		OKButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(OKButton);
		CancelButton = new Button();
		CancelButton.setLabel("Cancel");
		CancelButton.setBounds(insets().left + 335,insets().top + 541,74,22);
		CancelButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(CancelButton);
		HelpButton = new Button();
		HelpButton.setLabel("Help");
		HelpButton.setBounds(insets().left + 434,insets().top + 541,74,22);
		HelpButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(HelpButton);
		RemoveButton = new Button();
		RemoveButton.setLabel("Remove");
		RemoveButton.setBounds(insets().left + 20,insets().top + 495,74,22);
		RemoveButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(RemoveButton);
		RemoveAllButton = new Button();
		RemoveAllButton.setLabel("Remove All");
		RemoveAllButton.setBounds(insets().left + 104,insets().top + 495,90,22);
		RemoveAllButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(RemoveAllButton);
		FromLabel = new Label("from:", Label.CENTER);
		FromLabel.setBounds(insets().left + 483,insets().top + 24,28,23);
		FromLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(FromLabel);
		label1 = new Label("Type the name of the signal you are looking for:");
		label1.setBounds(insets().left + 20,insets().top + 3,260,17);
		label1.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(label1);
		// The group makes the four scope checkboxes behave as radio buttons, and CurrentButton
		// starts as the selected scope.
		Group1 = new CheckboxGroup();
		CurrentButton = new Checkbox("", Group1, true);
		CurrentButton.setBounds(insets().left + 77,insets().top + 336,20,20);
		add(CurrentButton);
		BelowButton = new Checkbox("", Group1, false);
		BelowButton.setBounds(insets().left + 252,insets().top + 336,20,20);
		add(BelowButton);
		AboveButton = new Checkbox("", Group1, false);
		AboveButton.setBounds(insets().left + 427,insets().top + 336,20,20);
		add(AboveButton);
		ListButton = new Checkbox("", Group1, false);
		ListButton.setBounds(insets().left + 600,insets().top + 336,20,20);
		add(ListButton);
		label4 = new Label("Selected signals:");
		label4.setBounds(insets().left + 20,insets().top + 378,100,17);
		add(label4);
		label6 = new Label("Current system");
		label6.setBounds(insets().left + 97,insets().top + 336,96,17);
		add(label6);
		label8 = new Label("List view");
		label8.setBounds(insets().left + 620,insets().top + 336,63,17);
		add(label8);
		setTitle("");

		Tree = new SVTree(true,"Model Structure",The_Matlab, 897);
		Tree.setBounds(insets().left + 20,insets().top + 57,195,265);
		Tree.populate();
		add(Tree);

		// heads and widths both have five entries, matching the 5 passed here; the check mark
		// column header is written as the escape for U+2713.
		List = new SignalList(true, 5, The_Matlab);
		String[] heads  = {"TP", "\u2713", "Signal Names", "Block Names", "Ports"};
        int[]    widths = {23,22,271,155,32};
        List.setHeader(heads);
        List.setColumnWidths(widths);
        List.setWholeItemSelect(true);

		List.setBounds(insets().left + 222,insets().top + 57,509,265);
        add(List);

		// The selected-signals list has a narrow 25-pixel first column beside a 670-pixel second
		// column, and it allows several rows to be selected at once.
		SSList = new SignalList(false, 2, The_Matlab);
        
		SSList.setBounds(insets().left + 20,insets().top + 400,711,82);

		int[] swidths = {25,670};
		SSList.setColumnWidths(swidths);
        SSList.setWholeItemSelect(true);
        SSList.setMultiSelection(true);
		SSList.setTestPointIcon("resources/testpoint.gif");
		SSList.setHilitedTestPointIcon("resources/htestpoint.gif");
		add(SSList);

		// Action Listeners, etc....	
		SymWindow aSymWindow = new SymWindow(this);
		addWindowListener(aSymWindow);
		// One listener instance serves all five buttons and dispatches by comparing the event
		// source.
		SymAction lSymAction = new SymAction();
		OKButton.addActionListener(lSymAction);
		CancelButton.addActionListener(lSymAction);
		HelpButton.addActionListener(lSymAction);
		RemoveButton.addActionListener(lSymAction);
		RemoveAllButton.addActionListener(lSymAction);

        //Adding SignalListeners
        Tree.addActionListener(List);
        List.addActionListener(SSList);
        SSList.addActionListener(List);
	}

	/**
	 * Delegates all construction to the two-argument constructor, then replaces the empty title
	 * that constructor set.
	 */
	public WorkDialog(Frame parent, String title, boolean modal) {
		this(parent, modal);
		setTitle(title);
	}

	/**
	 * Drops the first 8 and last 2 characters: a 20-character string yields the 10 characters at
	 * indices 8 through 17. Input shorter than 10 characters gives a negative array length and
	 * throws NegativeArraySizeException.
	 */
	private String ExtractMString(String mlstring) {
		char c[] = new char[mlstring.length() - 8 - 2];
		mlstring.getChars(8,mlstring.length() -2, c, 0);
		return new String(c);
	}

	/**
	 * Draws over the components after super.paint: first the four icons, then white, black and
	 * gray lines. Border 1 encloses the search, tree, list and scope area down to y 395, and
	 * Border 2 encloses the selected-signals area from y 408 to 551. Frame edges follow the
	 * current width and insets, while the inner boxes use fixed coordinates.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		CurrentIcon.paint(g);
		AboveIcon.paint(g);
		BelowIcon.paint(g);
		ListIcon.paint(g);

    	// The tree, list and selected-list boxes get white right and bottom edges, while their top
    	// and left edges get black with gray one pixel outside, giving a sunken look.
    	g.setColor(Color.white);
		g.drawLine(22,345,219,345);
		g.drawLine(219,345,219,78);
		g.drawLine(224,345,735,345);
		g.drawLine(735,345,735,78);
		g.drawLine(734,79,734,79);
		g.drawLine(22,505,735,505);
		g.drawLine(735,505,735,421);

		// Border 1
		g.drawLine(insets().left + 10,395,size().width - 
				insets().right - 10,395);
		g.drawLine(size().width - insets().right - 10,
				395,size().width - insets().right - 10,
				insets().top + 10);

		g.drawLine(insets().left + 11,393,insets().left + 11,
				insets().top + 11);
		g.drawLine(insets().left + 10,insets().top + 11,
				size().width - insets().right - 11,
					insets().top + 11);

		// Border 2
		g.drawLine(insets().left + 10,551,size().width - 
					insets().right - 10,551);
		g.drawLine(size().width - insets().right - 10,
				551,size().width - insets().right - 10,
					408);

		g.drawLine(insets().left + 11,549,insets().left + 11,
					409);
		g.drawLine(insets().left + 10,409,
					size().width - insets().right - 11,409);

    	g.setColor(Color.black);
		g.drawLine(22,78,218,78);
		g.drawLine(22,78,22,344);
		g.drawLine(224,78,734,78);
		g.drawLine(224,78,224,344);
		g.drawLine(22,421,734,421);
		g.drawLine(22,421,22,504);

		g.setColor(Color.gray);
		g.drawLine(21,77,219,77);
		g.drawLine(21,77,21,345);
		g.drawLine(223,77,735,77);
		g.drawLine(223,77,223,345);
		g.drawLine(734,98,734,98);
		g.drawLine(21,420,735,420);
		g.drawLine(21,421,21,505);

		// Border 1
		g.drawLine(insets().left + 10,394,
					size().width - insets().right - 11,394);
		g.drawLine(size().width - insets().right - 11,
					394,size().width - insets().right - 11,
					insets().top + 10);
		g.drawLine(insets().left + 10,
					394,insets().left + 10,insets().top + 10);
		g.drawLine(insets().left + 10,insets().top + 10,
					size().width - insets().right - 11,
					insets().top + 10);

		//Border 2
		g.drawLine(insets().left + 10,550,
					size().width - insets().right - 11,550);
		g.drawLine(size().width - insets().right - 11,
					550,size().width - insets().right - 11,408);
		g.drawLine(insets().left + 10,550,insets().left + 10,
					408);
		g.drawLine(insets().left + 10,408,
					size().width - insets().right - 11,408);
	}

	/**
	 * AWT calls this when the peer is created. After super.addNotify, insets() reports real values
	 * instead of zero.
	 */
	public void addNotify() {
		Dimension size = getSize();
		super.addNotify();
		if (fComponentsAdjusted)
			return;
		// Grows the dialog by the insets and moves every child down and right by them; for
		// example, a 4-pixel left inset moves SearchField from x 20 to 24.
		setSize(insets().left + insets().right + size().width, insets().top + insets().bottom + size().height);
		Component[] components = getComponents(); 
		for (int i = 0; i < components.length; i++) {
			Point p = components[i].getLocation();
			p.translate(insets().left, insets().top);
			components[i].setLocation(p);
		} 
		// Set after the shift so that a later addNotify, such as after dispose and re-show, does
		// not shift the components a second time.
		fComponentsAdjusted = true;
	}

	/**
	 * Each time the dialog is shown it is moved to screen position 100,100 before becoming
	 * visible.
	 */
	public synchronized void setVisible(boolean b) {
		if (b) {
			Rectangle r = getBounds();
			setLocation(100,100); 
		} 
		super.setVisible(b);   
	}

	boolean fComponentsAdjusted = false; 	

	/**
	 * Static, so it keeps its dialog in a field; it acts only when the closing window is that
	 * dialog.
	 */
	static class SymWindow extends java.awt.event.WindowAdapter {
		private final WorkDialog	owner;
		SymWindow(WorkDialog owner) {
			this.owner = owner;  
		} 
		public void windowClosing(java.awt.event.WindowEvent event) {
			Object object = event.getSource();
			if (object == owner)
				owner.WorkDialog_WindowClosing(event);
		} 
	}   

	/**
	 * Unlike OK and Cancel, closing the window also calls System.exit(0), which ends the whole
	 * JVM, not just this dialog.
	 */
	void WorkDialog_WindowClosing(java.awt.event.WindowEvent event) {
		dispose();     
		ParentWindow.dispose();
		System.exit(0);
	} 

	/**
	 * An inner class, so it can compare the event source against the dialog's button fields; a
	 * source can match at most one branch.
	 */
	class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event)  {
			Object object = event.getSource();
			if (object == OKButton)
					OKButton_Clicked(event);
			if (object == CancelButton)
					CancelButton_Clicked(event);
			if (object == HelpButton)
					HelpButton_Clicked(event);
			if (object == RemoveButton)
					RemoveButton_Clicked(event);
			if (object == RemoveAllButton)
					RemoveAllButton_Clicked(event);
		} 
	}   

	/**
	 * Disposes both this dialog and the frame that owns it. Cancel below does the same, so the two
	 * buttons behave alike.
	 */
	void OKButton_Clicked(java.awt.event.ActionEvent event) {
		dispose();
		ParentWindow.dispose();
	} 

	void CancelButton_Clicked(java.awt.event.ActionEvent event) {
		dispose();
		ParentWindow.dispose();
	} 

	void HelpButton_Clicked(java.awt.event.ActionEvent event) {
		System.out.println("Help is not available!!!");
	} 

	/**
	 * Only repaints the dialog and leaves both lists as they are.
	 */
	void RemoveButton_Clicked(java.awt.event.ActionEvent event) {
		repaint();
	} 

	/**
	 * Clears every row from the selected-signals list.
	 */
	void RemoveAllButton_Clicked(java.awt.event.ActionEvent event) {
		SSList.removeAll();
	} 
}
