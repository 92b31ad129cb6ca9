/*
 * Shows one check box per installed product whose file lies in a compilable toolbox directory
 * under the MATLAB root, and mirrors the checked set into the project's TbxOnPath flags.
 * createProductPanel builds the boxes, records each box's directory in m_tbxDirs at the same
 * index, then loads their state through setValuesFromPropertiesStructure. Single clicks, Select
 * All, Clear All and reloads keep numOfSelected equal to the checked count and set the shortcut to
 * "all", "none" or "custom". Each of them then refreshes the project manager's summary label.
 * updateProperty writes the checked directories back into the project.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextPane;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

public class ToolboxOnPathPanel extends MJPanel
	implements java.awt.event.ActionListener, DeploymentProperty
{
	Project					m_prj;
	MJButton				m_btnCheckAll = new MJButton("Select All");
	MJButton				m_btnClearAll = new MJButton("Clear All");
	
	com.mathworks.mlwidgets.util.productinfo.Product[]	products;
	
	MJPanel					m_pnlButtons = new MJPanel();
	MJScrollPane			m_pnlTbx = new MJScrollPane();
	JCheckBox				jCheckBox1 = new JCheckBox();
	
	/*
	 * Toolbox related variables.
	 */
	MJCheckBox				m_tbxChk[] = new MJCheckBox[100]; 	// an array of toolboxes
	/**
	 * Directory for the check box at the same index in m_tbxChk; both arrays hold at most 100
	 * toolboxes, and only the first numOfCompilableToolboxes entries are used.
	 */
	String					m_tbxDirs[] = new String[100];
	int						numOfCompilableToolboxes = 0;
	private static final String MLROOT = com.mathworks.jmi.Matlab.matlabRoot();
	/**
	 * Set by check box clicks, by Select All and Clear All, and by updateProperty when it changes
	 * the project; cleared only through setDirtyFlag.
	 */
	boolean	dirtyFlag = false;
	/**
	 * Kept equal to the number of checked boxes. updateProperty derives the shortcut from it.
	 */
	int numOfSelected = 0;
	
	public ToolboxOnPathPanel(Project prj)
	{
		m_prj = prj;
		try
		{
			// Any exception while reading product info or building the panel is only printed, so
			// the panel can be left without its list or buttons.
			products = com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils.getAllProductsInfo();
			createProductPanel();
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

  //Component initialization
  private void jbInit() throws Exception
  {
    setLayout(new BorderLayout());
	m_pnlButtons.add(m_btnCheckAll);
	m_pnlButtons.add(m_btnClearAll);
	
	m_btnCheckAll.addActionListener(this);	
	m_btnClearAll.addActionListener(this);	
	
    add(m_pnlButtons, BorderLayout.SOUTH);
	// Second run of createProductPanel; each run resets the count and puts a new product panel
	// into m_pnlTbx's viewport in place of the previous view.
	createProductPanel();							// create the product panel
   	add(m_pnlTbx, BorderLayout.CENTER);
  }
  
    /**
     * Creates and populates the product panel. Puts it into the scroll pane,
     * <code>m_pnlTbx</code>.
     */
  public void createProductPanel()
  {
    MJPanel pnlProduct = new MJPanel(new GridBagLayout());
    numOfCompilableToolboxes = 0;
    m_pnlTbx.getViewport().add(pnlProduct);
    
    // A product whose directory is already listed, compared ignoring case, is skipped by the
    // labelled continue, so several products in one toolbox directory produce one box, named after
    // the first.
    nextProduct: for (int m=0, len=products.length; m<len; m++)
    {
        String productDir = compilableProductDir(products[m].getFilename());
        if (!(productDir == null)) {
            // dir is compilable; look for an entry with the same dir
            for(int n=0; n<numOfCompilableToolboxes; n++) {
                if (m_tbxDirs[n].compareToIgnoreCase(productDir) == 0) {
                    continue nextProduct;
                }
            }
            // add new toolbox
            m_tbxChk[numOfCompilableToolboxes++] = new MJCheckBox(products[m].getName());
            m_tbxDirs[numOfCompilableToolboxes-1] = productDir;
            pnlProduct.add(m_tbxChk[numOfCompilableToolboxes-1], new GridBagConstraints(0,numOfCompilableToolboxes-1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,6,0,6),0,0));
            m_tbxChk[numOfCompilableToolboxes-1].addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    ToolboxOnPathPanel.this.dirtyFlag = true;
                    
                    // Example with three toolboxes, two of them checked: checking the third makes
                    // numOfSelected 3, equal to the total, giving "all"; unchecking it gives 2 and
                    // "custom", and reaching 0 gives "none".
                    if (((MJCheckBox) e.getSource()).isSelected()) {
                        numOfSelected++;
                        if (numOfSelected == numOfCompilableToolboxes) {
                            m_prj.getFlags().get_TbxOnPath().setShortcut("all");		                        
                        }
                        else {
                            m_prj.getFlags().get_TbxOnPath().setShortcut("custom");		
                        }
                    }
                    else {
                        numOfSelected--;
                        if (numOfSelected <= 0) {
                            m_prj.getFlags().get_TbxOnPath().setShortcut("none");  
                        }
                        else {
                            m_prj.getFlags().get_TbxOnPath().setShortcut("custom");		
                        }
                    }
                    ProjectMgr.getInstance().m_lblTbxToCompileInfo.setText(m_prj.getFlags().get_TbxOnPath().getShortString());	
                    ProjectMgr.getInstance().repaint();
                }
            }
            );
        }
    }
    
    // With no compilable toolbox, the buttons are disabled and a wrapped, read-only note is shown.
    // Otherwise an empty label with vertical weight 1 fills the last row and keeps the boxes at
    // the top.
    if (numOfCompilableToolboxes <=0) {
        m_btnCheckAll.setEnabled(false);
        m_btnClearAll.setEnabled(false);
        MJTextPane m_lblDesc = new MJTextPane();
        m_lblDesc.setText(Utils.sRes.getString("ToolboxOnPath.noCompilableTbx"));
        m_lblDesc.setWrapping(true);
        m_lblDesc.setEditable(false);
        m_lblDesc.setBackground(UIManager.getColor("control"));
        pnlProduct.add(m_lblDesc, new GridBagConstraints(0,numOfCompilableToolboxes+1,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
    }
    else {
        m_btnCheckAll.setEnabled(true);
        m_btnClearAll.setEnabled(true);
        pnlProduct.add(new MJLabel(""), new GridBagConstraints(0,numOfCompilableToolboxes+1,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
    }
	            
    pnlProduct.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),Utils.sRes.getString("ToolboxOnPath.title")));
    // Sets the check state from the project, which also makes numOfSelected match the new boxes.
    setValuesFromPropertiesStructure();
  }
  
    /*
     * Returns the install dir of the given shortcut if it is compilable.
     * Compilable means being with one of the valid toolbox
     */
    public String compilableProductDir(String dir) {
        
        if ( dir == null || 
            !dir.startsWith(MLROOT + File.separatorChar + "toolbox" + File.separatorChar))
            return null;
                        
        // Pattern.quote makes replaceFirst treat the prefix literally, so separators or dots in
        // the root are not read as regex syntax; with root /r, the file /r/toolbox/abc/x.m leaves
        // abc/x.m.
        String productDir = dir.replaceFirst(Pattern.quote(MLROOT + File.separatorChar + "toolbox" + File.separatorChar), "");
        for (int i=0; i<MCCCompilableToolboxes.compilableToolboxes.length; i++) {
            // The trailing separator keeps a name such as abc from matching abcd/x.m; the first
            // listed name that matches is returned.
            if (productDir.startsWith(MCCCompilableToolboxes.compilableToolboxes[i] + File.separatorChar)) {
                return MCCCompilableToolboxes.compilableToolboxes[i];
            }
        }

        return null;
    }
  
  public void actionPerformed(java.awt.event.ActionEvent e)
  {
    // Check boxes have their own listeners from createProductPanel, so only the two buttons act
    // here.
    if (e.getSource() == m_btnCheckAll)
   		setAllTbxes(true);
   	else if (e.getSource() == m_btnClearAll)
   		setAllTbxes(false);
   	else if ((e.getSource().getClass().getName()).compareTo("MJCheckBox") == 0) {
   	}
  }
  	/**
  	 * Select or clear all toolbox check boxes
  	 */
  	private void setAllTbxes(boolean value)
  	{
  		dirtyFlag = true;
   		
   		// setSelected fires no action events, so the per-box listeners do not run, and
   		// numOfSelected is set directly instead.
   		for (int i=0; i<numOfCompilableToolboxes; i++)
   			m_tbxChk[i].setSelected(value);
   		numOfSelected = value ? numOfCompilableToolboxes : 0;
   		
   		if (value)									// mark the shortcut as "all"
   			m_prj.getFlags().get_TbxOnPath().setShortcut("all");
    	else										// mark the shortcut as "none"
   			m_prj.getFlags().get_TbxOnPath().setShortcut("none");
   		ProjectMgr.getInstance().m_lblTbxToCompileInfo.setText(m_prj.getFlags().get_TbxOnPath().getShortString());	
   		ProjectMgr.getInstance().repaint();
}
       
    public static void main(String args[])
	{
		ToolboxOnPathPanel test = new ToolboxOnPathPanel(null);
		MJFrame f = new MJFrame();
		f.getContentPane().add(test);
		f.setSize(400,600);
		f.setDefaultCloseOperation(f.DISPOSE_ON_CLOSE);
		f.pack();
		f.setVisible(true);
	}
	
    /**
     * Update properties panel info in the structure
     */
    public void updateProperty() {
        // With numOfSelected 0 the first test wins, giving "none" even when there are no
        // toolboxes.
        String shortcut = "custom";
        if ( numOfSelected == 0 ) shortcut = "none";
        else if (numOfSelected == numOfCompilableToolboxes ) shortcut = "all";
   	    // The project is marked dirty only when the stored shortcut differs, compared ignoring
   	    // case.
   	    if ( m_prj.getFlags().get_TbxOnPath().getShortcut().compareToIgnoreCase(shortcut) != 0) {
   	    	m_prj.getFlags().get_TbxOnPath().setShortcut(shortcut);
   	    	dirtyFlag = true;
   	    }
    
        // Directories are written only for "custom": each checked directory missing from the
        // project list is added, and each addition sets dirtyFlag.
        if ( shortcut.compareTo("custom") == 0) {
  		    for (int i=0; i<numOfCompilableToolboxes; i++) {
 	   		    if (m_tbxChk[i].isSelected() == true) {
	   			    if (m_prj.getFlags().get_TbxOnPath().getList().contains(m_tbxDirs[i]) == false) {
	   			    	m_prj.getFlags().get_TbxOnPath().add(m_tbxDirs[i]);
 	   			    	dirtyFlag = true;
	   			    }	   		 
	   		    }
		    }
        } 
    }
  	 
	/**
	 * Return the dirty flag
	 */
	public boolean getDirtyFlag()
	{
		return (dirtyFlag);
	}
	
	/**
	 * Set the values of the panel based
	 * on the Properties data structure.
     *
     * This method doesn't take care about toolboxes that are not compilable since they
     * are not added to the panel.
	 */
	public void setValuesFromPropertiesStructure()
	{
        int count = 0;
  		for (int i=0; i<numOfCompilableToolboxes; i++) {
           	// A box is checked when the shortcut is "all" or the project list holds its directory;
           	// with no project every box is cleared, and the method returns before touching flags.
           	if (m_prj != null  &&  (m_prj.getFlags().get_TbxOnPath().getShortcut().compareToIgnoreCase("all") ==0 || 
           	                        m_prj.getFlags().get_TbxOnPath().getList().contains(m_tbxDirs[i]) == true)){
           		m_tbxChk[i].setSelected(true);
                count++;
            }
           	else
           		m_tbxChk[i].setSelected(false);
		}
        numOfSelected = count;
        if (m_prj == null)
            return;
        
        // The "all" test comes first, so with zero compilable toolboxes (count 0 equals total 0)
        // the shortcut becomes "all".
        if ( count == numOfCompilableToolboxes ) 
           	m_prj.getFlags().get_TbxOnPath().setShortcut("all");	// if all toolboxes have been set, set the shortcut to be "all"
        else if ( count == 0 ) 
           	m_prj.getFlags().get_TbxOnPath().setShortcut("none");	// if no toolbox has been set, set the shortcut to be "none"
        else                                            	 
           	m_prj.getFlags().get_TbxOnPath().setShortcut("custom");// if not all toolboxes have been set, set the shortcut to be "custom"
        
   		ProjectMgr.getInstance().m_lblTbxToCompileInfo.setText(m_prj.getFlags().get_TbxOnPath().getShortString());	
   		ProjectMgr.getInstance().repaint();
	}
  
	/**
	 * Set dirty flag
	 */
	public void setDirtyFlag(boolean value)
	{
		dirtyFlag = value;
	}
}
