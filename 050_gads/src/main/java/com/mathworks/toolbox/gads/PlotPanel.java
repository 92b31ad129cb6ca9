package com.mathworks.toolbox.gads;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.border.EmptyBorder;

/**
 * This class models the probable Plot functions which can be plot in GADS.
 */

public class PlotPanel extends MJPanel implements ActionListener  {

    // The options model
    Hashtable model;

    // Checkboxes indicating which functions will be computed
    MJCheckBox CBs[];

    MJCheckBox customCheck;
    MJTextField customTF;

    // panel with the checks in it
    MJPanel checksPanel;

    GADS gads;

    String[] functions;
    String[] labels;

    LabledTextField plotIntervalTF;

    /** The last text of customTF that was passed on, so the focus
     * listener only reports changes.
    */
    String customTFText = "";

    /**
     * Loaded when the class initializes; a missing bundle throws MissingResourceException and the
     * class cannot be used.
     */
    static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.toolbox.gads.resources.RES_GA");

    public PlotPanel(GADS gads, Hashtable m, String[] lb, String function[], int rows, int col){
	this(gads,m,lb,function,rows,col,0);
    }

    /**
     * constructor
     * @param m the model
     */
    public PlotPanel(GADS gads, Hashtable m, String[] lb, String function[], int rows, int col, int plusWidth){
	this.functions = function;
	this.labels= lb;
	model = m;
	this.gads = gads;
	setLayout(new  BorderLayout());

	MJPanel intervalPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
	// Edits the "PlotInterval" entry, showing an empty field when it is absent.
	plotIntervalTF = new LabledTextField(this.gads, getString("label.plotInterval"),model,"PlotInterval","",75,192+plusWidth);
	intervalPanel.add(plotIntervalTF);
	add(intervalPanel, BorderLayout.NORTH);
        
	MJPanel customPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
	customPanel.setBorder(new EmptyBorder(new Insets(0,5,0,0)));
	customCheck = new MJCheckBox(getString("label.customFunction"));
	customPanel.add(customCheck);
	
	customTF = new MJTextField();
	Dimension d = customTF.getPreferredSize();
	d.width = 144+plusWidth;
	customTF.setPreferredSize(d);
	customPanel.add(customTF);
	add(customPanel, BorderLayout.SOUTH);
        
	/** make the panel with the checks on it
	 */
	checksPanel = new MJPanel(new GridLayout(rows,col));
	checksPanel.setBorder(new EmptyBorder(new Insets(0,10,0,-20)));

	// labels and functions are parallel arrays; labels needs at least functions.length entries.
	CBs = new MJCheckBox[functions.length];
	for (int i=0;i<functions.length;i++) {
	    MJCheckBox cb = new MJCheckBox(labels[i]);
	    CBs[i] = cb;
	    checksPanel.add(cb);
	}
	/** now load from model
	 */

	String pf = (String)model.get("PlotFcns");
	if (!pf.equals("[]")) {
	    // "{ @a @b }" splits on '{' into one token, so it is a plain list; "{ {@f, 1} @a }" gives
	    // two tokens, so it has parameters.
	    if (isFunctionsOnly(pf)) {
		parseFunctions(pf);
	    } else {
		parseFunctionsAndParams(pf);
	    }
	}

	add(checksPanel,BorderLayout.CENTER);

	// Listeners are added only after the checks show the model.
	addAllActionListeners();

	/** the focusListener only passes on changed custom text
	 */
	customTF.addFocusListener(new FocusAdapter() {
		public void focusLost(FocusEvent e) {
		    if (!customTF.getText().equals(customTFText)) {
			customTFText = customTF.getText();
			actionPerformed(null);
		    }
		}});

    }

    public void actionPerformed(ActionEvent e) {
	String n = "{ ";
	for (int i=0;i<CBs.length;i++) {
	    MJCheckBox x = CBs[i];
	    if (x.isSelected()) {
		// figure out name
		for (int j=0;j<functions.length;j++)
		    if (x.getText().equals(labels[j])) {
			// found function
			n+= "@"+ functions[j] +" ";
		    }
	    }
	}

	if (customCheck.isSelected()) {
	    n+= customTF.getText() +" ";
	}
	
	n += " }";
	gads.updateModels("PlotFcns",n);
    }
    
    /** This function is called when the "PlotFcns" property is 
     * just a list of functions.
     @param s  this is the string to parse.
     */
    private void parseFunctions(String s) {
	// "{ @a @myfun }" gives tokens "@a" and "@myfun"; @a checks its box and "@myfun " becomes
	// custom text.
	StringTokenizer st = new StringTokenizer(s,"{} ");
	StringBuffer custom = new StringBuffer("");

	while (st.hasMoreTokens()) {
	    String token = st.nextToken();

	    // Besides testing, isGADSPlotFcn checks the matching box.
	    if (!isGADSPlotFcn(token)) {
		custom.append(token+" ");
	    } 
	}
	setCustomFields(custom);
    }

    /**
     * Empty text unchecks the custom box and clears the field. Syncing customTFText keeps focus
     * loss from reporting loaded text as an edit.
     */
    private void setCustomFields(StringBuffer v) {
	customCheck.setSelected(v.length()>0);
	if (v.length()>0) {
	    v.insert(0,"{");
	    v.insert(v.length(),"}");
	}
	customTF.setText(v.toString());
	customTFText = customTF.getText();
    }

    /** 
	This method is called when the plotfcn is a list with {params, list}
    	after parsing, we will have {{fhand, x},y,{fhand,etc},...
    	and so on.  
	@param s the plotfcns property
    */
    private void parseFunctionsAndParams(String s) {
	// '}' stays inside tokens: "{ {@g, 3} @a }" gives "@g", "3}", "@a", "}", and the custom text
	// becomes "{{@g 3} }". Commas are dropped.
	StringTokenizer st = new StringTokenizer(s,"{, ");
	StringBuffer custom = new StringBuffer("");
	int pos = 0;

	while (st.hasMoreTokens()) {
	    String token = st.nextToken();
	    pos = s.indexOf(token, pos) + token.length();
	    // ignore tokens starting with '}'
	    if (token.indexOf('}')==0) continue;

	    // ignore gadsplotfcns that are not inside a nested cell
	    if (!isNested(s, pos - token.length()) && isGADSPlotFcn(token)) continue;

	    boolean nolb = true;
	    custom.append("{"+token+" ");

	    // is there already a rbrac before a space ?
	    if (token.lastIndexOf('}')==token.length()-1) nolb = false;

	    // look for '}' in this string
	    while (nolb && st.hasMoreTokens()) {
		String s1 = st.nextToken();				
		pos = s.indexOf(s1, pos) + s1.length();
		if (s1.lastIndexOf('}')==s1.length()-1) 
		    nolb = false;
		custom.append(s1+" ");
	    }
	}
	setCustomFields(custom);

    }

    /** true when the position lies inside a cell nested in the outer cell */
    private boolean isNested(String s, int end) {
	int depth = 0;
	for (int i=0;i<end;i++) {
	    if (s.charAt(i)=='{') depth++;
	    else if (s.charAt(i)=='}') depth--;
	}
	return depth > 1;
    }

    /** detect whether a string represents a GADS function.
     *  this is based on a "strcmp" operation using the functions
     */
    private boolean isGADSPlotFcn(String s) {
	boolean found = false;
	for (int i=0;i<functions.length;i++) {
	    // Only exact "@"+name matches.
	    if (s.equals("@"+functions[i])) {
		found = true;
		// note we found it
		CBs[i].setSelected(true);
		break;
	    }
	}
	return found;
    }

    public void updatePanel(Hashtable m){

	model = m;

	// now load from model

	String pf = (String)model.get("PlotFcns");
	//remove all listeners
	removeAllActionListeners();
	// reset
	clearAll();

	if (!pf.equals("[]")) {
	    if (isFunctionsOnly(pf)) {
		parseFunctions(pf);
	    } else {
		parseFunctionsAndParams(pf);
	    }
	}

	addAllActionListeners();
	// An absent PlotInterval shows as an empty field, as in the constructor.
	Object o = model.get("PlotInterval");
	plotIntervalTF.updateField(o == null ? "" : String.valueOf(o));
    }

    private void addAllActionListeners() {
	for(int i=0;i<CBs.length;i++)
	    CBs[i].addActionListener(this);
	customCheck.addActionListener(this);
    }
    
    private void removeAllActionListeners() {
	for (int i=0;i<CBs.length;i++) 
	    CBs[i].removeActionListener(this);
	customCheck.removeActionListener(this);
    }

    private void clearAll() {
	for(int i=0;i<CBs.length;i++) 
	    CBs[i].setSelected(false);
	customCheck.setSelected(false);
	customTF.setText("");
	customTFText = "";
    }


    private boolean isFunctionsOnly(String s) {
	boolean res;
	StringTokenizer st = new StringTokenizer(s,"{");
	st.countTokens();
	if (st.countTokens()<2) 
	    res = true;
	else
	    res = false;
	return res;
    }

    /** 
     * helper function to get strings from resource bundle for this class
     * @param e <code>String</code> containing the resource key.
     */
    private String getString(String e) {
	// A missing key shows a placeholder text instead of throwing.
	String s;
	try {s = fRes.getString(e);}
	catch (Exception ex) {s = "MISSING RESOURCE: "+e;}
	return s;
    }

}
