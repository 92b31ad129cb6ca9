/*
 * Builds the project properties window: a tree of category names on the left and, on the right, a
 * scroll pane showing the panel for the selected category. The five panels are created in the
 * constructor from one Project and stored in propPanels at the same index as their label in
 * PROPERTIES. Because of that shared index, a label picked in the tree or passed to showProperty
 * selects the matching panel. getInstance keeps one frame per project and showProperties displays
 * it. OK pushes every panel's values into the project and Cancel reloads them from it; either one
 * then disposes the frame.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class Properties extends MJFrame implements TreeSelectionListener,
	 											   java.awt.event.ActionListener
{
	public static String TITLE = Utils.sRes.getString("Properties.title");

 
	MJPanel				m_pnlMain		= new MJPanel();
	Project				m_prj;
	GeneralProperties	m_genProps;
	ToolboxOnPathPanel	m_tbxOnPath;
	C_CPP_Properties	m_cProps;
	WarningProperties	m_warnProps;
	PackagingProperties m_packProps;
	
	JTree			m_propTree;
	MJPanel			m_propPanel;
	MJPanel			m_pnlButtons	= new MJPanel();
	MJButton		m_btnHelp		= new MJButton();
	JButton			m_btnCancel		= new JButton();
	JButton			m_btnOK			= new JButton();
	MJScrollPane	m_propPane		= new MJScrollPane();

	/**
	 * Index i here matches propPanels[i] and tree row i+1, because row 0 is the root node;
	 * valueChanged and showProperty both depend on this order.
	 */
	final String PROPERTIES[] = {Utils.sRes.getString("Properties.general"),
								 Utils.sRes.getString("Properties.tbxOnPath"),
	                             Utils.sRes.getString("Properties.CProps"),
								 Utils.sRes.getString("Properties.warning"),
	                             Utils.sRes.getString("Properties.packaging")};
	/**
	 * Only slots 0 to 4 are filled, so the loops over this array skip null entries; every stored
	 * panel is cast to DeploymentProperty and must implement it.
	 */
	MJPanel propPanels[] = new MJPanel[6];
	
	/**
	 * Shared frame returned by getInstance; it is replaced whenever a different project is
	 * requested.
	 */
	static Properties m_sInstance = null;

	private Properties() throws DeploymentProjectManagerException {
		this(null);
	}

	private Properties(Project prj) throws DeploymentProjectManagerException
	{
		m_prj = prj;
		setTitle(TITLE + "(" + prj.getName() + ")");
        m_genProps = new GeneralProperties(m_prj);
		m_tbxOnPath = new ToolboxOnPathPanel(m_prj);
		m_cProps = new C_CPP_Properties(m_prj);
		m_warnProps = new WarningProperties(m_prj);
		m_packProps = new PackagingProperties(m_prj);
		
   		propPanels[0] = m_genProps;
		propPanels[1] = m_tbxOnPath;
		propPanels[2] = m_cProps;
		propPanels[3] = m_warnProps;
		propPanels[4] = m_packProps;
	
		jbInit();
	}
	
	/**
	 * Component initialization
	 */
	 private void jbInit()
	{
		m_pnlMain.setLayout(new GridBagLayout());
		
		m_btnCancel.setText(Utils.sRes.getString("Cancel"));
		m_btnOK.setText(Utils.sRes.getString("OK"));
		
        m_btnHelp = Utils.getHelpButton("compiler" + File.separator + "compiler.map", 
                                        "compilergui_properties");
		 
		m_btnCancel.addActionListener(this);
		m_btnOK.addActionListener(this);
		m_btnHelp.addActionListener(this);
		
		// Create nodes, insert into tree.
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(Utils.sRes.getString("Properties.projectProps"));
		for (int i=0; i<PROPERTIES.length; i++)
        	rootNode.add(new DefaultMutableTreeNode(PROPERTIES[i]));

        m_propTree = new JTree(rootNode);
		// Expanding the root makes the category rows visible, so row 1 is the first category,
		// whose panel is installed below.
		m_propTree.expandRow(0);
		m_propTree.setSelectionRow(1);
		// The listener is added after the initial selection, so the first panel is set directly
		// rather than through valueChanged.
		m_propTree.addTreeSelectionListener(this);
		
		// get the property panel
		m_propPanel = propPanels[0];
		
		// add components to the panel pane
		m_propPane.getViewport().add(m_propPanel);
		
		// add components to the button panel
		m_pnlButtons.add(m_btnOK);
		m_pnlButtons.add(m_btnCancel);
        m_pnlButtons.add(m_btnHelp);
		
        MJPanel pnlProperty = new MJPanel();
        pnlProperty.setLayout(new BorderLayout());
        pnlProperty.add(m_propPane);
        pnlProperty.add(new MJLabel(""), BorderLayout.SOUTH);   // for bottom insets		
		
        // The anchors 18, 11 and 15 are NORTHWEST, NORTH and SOUTH, and the fills 1 and 2 are BOTH
        // and HORIZONTAL. Weights 0.25 and 0.75 give the tree a quarter of any extra width, and
        // the button row spans both columns without growing vertically.
        m_pnlMain.add(new MJScrollPane(m_propTree), 
                      new GridBagConstraints(0, 0, 1, 1, 0.25, 1.0, 18, 1, new Insets(0, 6, 6, 0), 0, 0));
        m_pnlMain.add(pnlProperty, 
                      new GridBagConstraints(1, 0, 1, 1, 0.75, 1.0, 11, 1, new Insets(6, 3, 6, 6), 0, 0));
        m_pnlMain.add(m_pnlButtons, 
                      new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, 15, 2, new Insets(0, 6, 6, 6), 0, 0));
		
		getContentPane().add(m_pnlMain);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = new Dimension(700, 700);
		// Centres the 700 by 700 frame: on a 1920 by 1080 screen the origin is ((1920-700)/2,
		// (1080-700)/2) = (610, 190).
		setBounds((screenSize.width  - frameSize.width)  / 2,
                  (screenSize.height - frameSize.height) / 2,
				   frameSize.width, frameSize.height);
		pnlProperty.setPreferredSize(frameSize);
	}
	
	/**
	 * Switch to another project and rebuild the layout
	 */
	private void set(Project prj)
	{
		m_prj = prj;
		jbInit();
	}

	public static Properties getInstance(Project prj) throws DeploymentProjectManagerException
	{
		// Projects are compared by reference, so the same Project object reuses the open frame
		// with its pending edits, and any other object builds a new frame.
		if (m_sInstance == null  ||  m_sInstance.m_prj != prj)
   			m_sInstance = new Properties(prj);
		return (m_sInstance);
	}
	
	public void showProperties() throws DeploymentProjectManagerException
	{
		if (m_sInstance != null)
		{
			// pack() resizes the frame to its preferred layout size, which includes the 700 by 700
			// preferred size of the property area, and keeps the centred location.
			pack();
			setVisible(true);
		}
		else 
			throw new DeploymentProjectManagerException("Properties panel is not instantiated.");
	}
	
	/**
	 * show the panel and set the property panel to the one named
	 * in the parameter property
	 */
	public void showProperty(String property) throws DeploymentProjectManagerException
	{
		int i = 0;
		// Exact, case-sensitive match against the localized labels; an unknown name leaves the
		// selection unchanged, but the frame is still shown.
		while (i<PROPERTIES.length  &&  PROPERTIES[i].compareTo(property) != 0)
			i++;
		
		if (i < PROPERTIES.length)
			m_propTree.setSelectionRow(i+1);
		showProperties();
	}
	
	/**
	 * Update properties panel info in the structure
	 */
	private void updateProperty()
	{
		// Each panel writes its edited values into the project structure.
		for (int i = 0; i < propPanels.length; i++)
			if (propPanels[i] != null)
				((DeploymentProperty) propPanels[i]).updateProperty();
	}
	
	public static void main(String args[]) throws DeploymentProjectManagerException
	{
		MJFrame f = new MJFrame();
		f.getContentPane().add(Properties.getInstance(null));
		f.setSize(600,600);
		f.pack();
		f.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);
		f.setVisible(true);
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		// Finds the panel by the node's label text; selecting the root matches no label and keeps
		// the current panel.
		String name = ((DefaultMutableTreeNode)e.getPath().getLastPathComponent()).getUserObject().toString();
		for (int i = 0; i<PROPERTIES.length; i++)
        {
			if (name.compareTo(PROPERTIES[i]) == 0)
			{
				// The old panel is removed before the new one is added, so the viewport holds a
				// single view.
				m_propPane.getViewport().remove(m_propPanel);
				m_propPanel = propPanels[i];
				m_propPane.getViewport().add(m_propPanel);
				repaint();
				return;
            }
		}
	}
	
	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		if (e.getSource().equals(m_btnCancel)) {
			try {
				// Reloading every panel from the project discards unconfirmed edits; if that
				// fails, a message is printed and the frame is still disposed.
				setValuesFromPropertiesStructure();
			}
			catch (DeploymentProjectManagerException ex) {
				System.err.println("Could not reset the properties properly. Please close the project and reopen it.");
			}
			dispose();
		}
		else if (e.getSource().equals(m_btnOK)) {
			updateProperty();
			dispose();
		}
	}

	public boolean getDirtyFlag() {
		// Returns true as soon as one panel is dirty; the remaining panels are not asked.
		for (int i = 0; i < propPanels.length; i++)
			if (propPanels[i] != null)
			if (((DeploymentProperty) propPanels[i]).getDirtyFlag() == true)
					return true;
				
		return false;
	}

	public void setDirtyFlag(boolean dirtyFlag) {
		for (int i = 0; i < propPanels.length; i++)
				if (propPanels[i] != null)
				((DeploymentProperty)propPanels[i]).setDirtyFlag(dirtyFlag);
	}

	public void setValuesFromPropertiesStructure() throws DeploymentProjectManagerException {
		// An exception from one panel stops the loop, so panels after it are not reloaded.
		for (int i = 0; i < propPanels.length; i++)
			if (propPanels[i] != null)
				((DeploymentProperty) propPanels[i]).setValuesFromPropertiesStructure();
	}
}
