/*
 * Builds the import dialog's window and relays its user events as string messages to a UDD object,
 * which must implement MPCimportModel's peer interface MPCimportObject. The layout puts an LTI
 * import panel above a row holding a target combo box and OK, Cancel and Help buttons. The import
 * panel holds source radio buttons, MAT-file name and browse controls, the supplied MPCimportView
 * list and an empty Properties panel. The buttons, the MAT-file box, the list and window
 * activation each hand a javasend call to an MLthread run on its own thread. setupTaskCombo fills
 * the combo with names and matching linearization panels. Choosing an entry either adds or
 * replaces a second linearized-plant tab, turning the content into a tabbed pane, or disables that
 * tab.
 */
package com.mathworks.toolbox.mpc;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MPCimportModel extends MJFrame implements ActionListener, WindowListener, ItemListener {

    /**
     * Receives every javasend message; it is cast to MPCimportObject at each send, so it must
     * implement that interface.
     */
    private UDDObject thisUDD;
    public JRadioButton jWorkspaceButton;
    public JRadioButton jMatfileButton;
    public JLabel    jNameLabel;
    public JTextField jMATfileBox;
    public JButton    jBrowseButton;
    public JLabel    jBrowserLabel;
    public JPanel    jStatePanel;
    private JPanel   jRadioPanel;
    private ButtonGroup jRadioButtonGroup;
    private JPanel   jButtonPanel;
    private JPanel   jLeftPanel;
    private JPanel   jRightPanel;
    private JPanel   jMatFilePanel;
 
	public MJButton jHelpButton;
	public MJButton jOKButton;
    public MJButton jCancelButton;
    private JPanel jImportPanel;
    
    /**
     * Shown in the right column; this frame listens to both its action events and its item events.
     */
    private MPCimportView    thisBrowser;


    /**
     * Registers on the browser so the browser's action commands reach actionPerformed the same way
     * as the dialog's own buttons.
     */
    public MPCimportModel(UDDObject thisUDDin, MPCimportView thisBrowserin) 
    {  
			thisUDD = thisUDDin;
			thisBrowser = thisBrowserin;
			
			thisBrowser.addActionListener(this);

        // Initialize the Dialog-form
			initComponents();
		  
			// register window listener
			this.addWindowListener(this);
		  
    }

    // This method is called from within the constructor to
    // initialize the Dialog-form.
    private void initComponents() 
    {
        jRadioButtonGroup = new ButtonGroup();
        jImportPanel = new JPanel();
        jWorkspaceButton = new JRadioButton();
        jMatfileButton = new JRadioButton();
        jRadioPanel = new JPanel();
        jNameLabel = new JLabel();
        jMATfileBox = new JTextField();
        jBrowseButton = new JButton();
        jStatePanel = new JPanel();
        jOKButton = new MJButton();
        jCancelButton = new MJButton();
        jHelpButton = new MJButton();
        jMatFilePanel = new JPanel();
        jLeftPanel = new JPanel();
        jRightPanel = new JPanel();
        jBrowserLabel = new JLabel();
        // The combo starts empty with its listener already attached; setupTaskCombo fills it later
        // and detaches the listener while doing so.
        jProjectCombo = new MJComboBox();
        comboListener = new TaskComboListener();
        jProjectCombo.addItemListener(comboListener);
        
        
        // The left column prefers 150 pixels of width and the right column 250, both 150 high,
        // each stacking its children top to bottom.
        jLeftPanel.setLayout(new BoxLayout(jLeftPanel, BoxLayout.Y_AXIS));
        jLeftPanel.setPreferredSize(new Dimension(150, 150));
        jRightPanel.setLayout(new BoxLayout(jRightPanel, BoxLayout.Y_AXIS));
        jRightPanel.setPreferredSize(	new Dimension(250, 150));

        jMatFilePanel.setLayout(new BoxLayout(jMatFilePanel, BoxLayout.Y_AXIS));
        jRadioPanel.setLayout(new BoxLayout(jRadioPanel, BoxLayout.Y_AXIS));
        // LTIPanel holds all LTI import content. It sits in the content pane's center until
        // addLinearizationPanel(lp) moves it into tab 0, while the button row added at SOUTH stays
        // outside the tabs.
        LTIPanel = new MJPanel(new BorderLayout(5,5));
        getContentPane().add(LTIPanel);

        Font bold12 = new Font("Dialog", Font.BOLD, 12);
        JLabel tmpLabel = new JLabel("Import from: ");
        tmpLabel.setFont(bold12);
        jRadioPanel.add(tmpLabel);

        jWorkspaceButton.setText("MATLAB Workspace");
        // Action commands such as WKSPC, MAT, Edit, Browse, OK, Cancel and Help become the second
        // javasend argument.
        jWorkspaceButton.setActionCommand("WKSPC");
        // Workspace is the default source, which is why the MAT-file label, box and browse button
        // below start disabled; nothing in this class enables them.
        jWorkspaceButton.setSelected(true);
        jWorkspaceButton.addActionListener(this);
        jRadioButtonGroup.add(jWorkspaceButton);
        jRadioPanel.add(jWorkspaceButton);

        jMatfileButton.setText("MAT file");
        jMatfileButton.setActionCommand("MAT");
        jMatfileButton.addActionListener(this);
        jRadioButtonGroup.add(jMatfileButton);
        jRadioPanel.add(jMatfileButton);

        jLeftPanel.add(jRadioPanel);

        Box.Filler filler = (Box.Filler) Box.createVerticalStrut(15);
        jLeftPanel.add(filler);

        jNameLabel.setText("MAT file name:");
        jNameLabel.setFont(bold12);
        jNameLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        jNameLabel.setEnabled(false);
        jMatFilePanel.add(jNameLabel);

        jMATfileBox.setText("");
        jMATfileBox.setPreferredSize(new Dimension(80, 15));
        jMATfileBox.setEnabled(false);
        jMATfileBox.addActionListener(this);
        jMATfileBox.setActionCommand("Edit");
        jMatFilePanel.add(jMATfileBox);

        filler = (Box.Filler) Box.createVerticalStrut(8);
        jMatFilePanel.add(filler);

        jBrowseButton.setText("Browse ...");
        jBrowseButton.setActionCommand("Browse");
        jBrowseButton.addActionListener(this);
        jBrowseButton.setEnabled(false);
        jMatFilePanel.add(jBrowseButton);

        jLeftPanel.add(jMatFilePanel);

        jImportPanel.add(jLeftPanel);

        jBrowserLabel.setText("Items in your Workspace");
        jBrowserLabel.setFont(bold12);
        jRightPanel.add(jBrowserLabel);

        jRightPanel.add(thisBrowser);
		  thisBrowser.addItemListener(this);
		  
        jImportPanel.add(jRightPanel);

		  LTIPanel.add(jImportPanel, BorderLayout.NORTH);

        // jStatePanel is public and left empty here; only its titled border is set.
        TitledBorder titledBorder = new TitledBorder(" Properties ");
        titledBorder.setTitleFont(bold12);
        jStatePanel.setBorder(titledBorder);
        LTIPanel.add(jStatePanel, BorderLayout.CENTER);

        jOKButton.setText("OK");
        jOKButton.setActionCommand("OK");
        jOKButton.addActionListener(this);
        jCancelButton.setText("Cancel");
        jCancelButton.setActionCommand("Cancel");
        jCancelButton.addActionListener(this);
        jHelpButton.setText("Help");
        jHelpButton.setActionCommand("Help");
        jHelpButton.addActionListener(this);

        Box box = new Box(BoxLayout.X_AXIS);
        box.add(Box.createHorizontalGlue());
        MJPanel tmpPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));   
        tmpLabel = new JLabel("Import to:  ");
        tmpLabel.setFont(bold12);
        tmpPanel.add(tmpLabel);
        
        tmpPanel.add(jProjectCombo);
        
        tmpPanel.add(jOKButton);
        tmpPanel.add(jCancelButton);
        tmpPanel.add(jHelpButton);
        box.add(tmpPanel);
        
        getContentPane().add(box, BorderLayout.SOUTH);
        
        pack();
    }

    /**
     * Forwards every event except an OK press while a tabbed pane exists with a tab other than 0
     * selected. For example, OK on tab 1 sends nothing, while OK before any tabs exist, or on tab
     * 0, sends Action/OK. Events from the browser arrive here too and carry its own action
     * command.
     */
    public void actionPerformed(ActionEvent e) 
    {
      // OK on the linearization tab is not forwarded
      if ((e.getSource() != jOKButton) || 
		    (mainTabPane == null) || 
        (mainTabPane.getSelectedIndex() == 0) )
      {
			// The three arguments match javasend(String, String, UDDObject).
			Object[] args = new Object[3];
			args[0] = "Action";
			args[1] = e.getActionCommand();
			args[2] = thisUDD;
			  
	     try 
	     {
	       // Runs on a new thread, so the Swing event thread returns at once; a
	       // NoSuchMethodException from building the MLthread is caught and nothing is sent.
	       MLthread ML = new MLthread((MPCimportObject) thisUDD, "javasend", args);
	       new Thread(ML).start();
	     } catch (NoSuchMethodException ee) {}
      } // if 
    }

    /**
     * Sends Window/Activated each time the frame is activated; the other window callbacks do
     * nothing.
     */
    public void windowActivated(WindowEvent e) 
    {
        Object[] args = new Object[3];
        args[0] = "Window";
        args[1] = "Activated";
        args[2] = thisUDD;
        
        try 
        {
          MLthread ML = new MLthread((MPCimportObject) thisUDD, "javasend", args);
          new Thread(ML).start();
        
        } catch (NoSuchMethodException ee) {}
    }

    public void windowClosed(WindowEvent e) 
    {
    }

    public void windowClosing(WindowEvent e) { }

    public void windowDeactivated(WindowEvent e) {		}

    public void windowDeiconified(WindowEvent e) {}

    public void windowIconified(WindowEvent e) {}

    public void windowOpened(WindowEvent e) { }
    
	  /**
	   * The state change is not checked, so every item event from the browser, selection and
	   * deselection alike, sends one Select/Browser message.
	   */
	  public void itemStateChanged (ItemEvent e) 
	  {
		  Object[] args = new Object[3];
		  args[0] = "Select";
		  args[1] = "Browser";
		  args[2] = thisUDD;

		  try 
		  {
		    MLthread ML = new MLthread((MPCimportObject) thisUDD, "javasend", args);
		    new Thread(ML).start();
		  } catch (NoSuchMethodException ee) {}
	  }
	  
    /**
     * projList names the combo entries and lps supplies the linearization panel for entry i.
     * Entries at or past lps.length, or all of them when lps is null, get no panel, and start must
     * be a valid combo index. For example, with three names and two panels, selecting entry 2
     * disables the linearization tab.
     */
    public void setupTaskCombo(String[] projList, MPCLinearizationPanel[] lps, int start) {
      // detach the listener while the combo box is repopulated
      jProjectCombo.removeItemListener(comboListener);
      linearizationPanels = lps;
      jProjectCombo.removeAllItems();
      for (int i=0;  i<projList.length; i++) jProjectCombo.addItem(projList[i]);
      jProjectCombo.setSelectedIndex(start);
      jProjectCombo.addItemListener(comboListener);
        // Called once by hand because the listener was detached while start was selected, so
        // exactly one tab update follows the refill.
        comboListener.update();
    }
    
    /**
     * Runs on the event dispatch thread, queuing itself when called from elsewhere. It shows tab 0
     * and disables tab 1, and it does nothing before the tabbed pane has been built.
     */
    public void addLinearizationPanel() {
    	
        Runnable replaceLinearizationPanel = new Runnable() { 
            public void run() { 
                if (mainTabPane == null) return;
                mainTabPane.setSelectedIndex(0);                
                    mainTabPane.setEnabledAt(1,false);
            } 
        }; 
        if (!SwingUtilities.isEventDispatchThread())   SwingUtilities.invokeLater(replaceLinearizationPanel);  
        else replaceLinearizationPanel.run();
        
    }

    /**
     * On first use, or when fewer than two tabs exist, builds a two-tab pane from LTIPanel and lp
     * and swaps it into the content pane in place of LTIPanel. Later calls replace tab 1 with lp;
     * the new tab is enabled, which undoes addLinearizationPanel().
     */
    public void addLinearizationPanel(MPCLinearizationPanel lp) {
        Runnable replaceLinearizationPanel = new Runnable() { 
            public void run() { 
                if ((mainTabPane == null) || (mainTabPane.getTabCount() < 2)) {
                    mainTabPane = new MJTabbedPane();
                    mainTabPane.addTab("Import LTI Model", LTIPanel);
                    mainTabPane.addTab("Linearized Plant from Simulink ", lp);
                    ChangeListener tabsCallback = new TabsCallback();
                    mainTabPane.addChangeListener(tabsCallback);

                    // replace the LTI panel with the tabbed pane
                    getContentPane().remove(LTIPanel);
                    getContentPane().add(mainTabPane);
                    pack();
                } else {
                    // Removing tab 1 can move the selection, so the index chosen before the swap
                    // is restored afterward.
                    int gotbackto = mainTabPane.getSelectedIndex();
                    mainTabPane.removeTabAt(1);
                    mainTabPane.addTab("Linearized Plant from Simulink ", lp);
               
                    mainTabPane.setSelectedIndex(gotbackto);
                } 
           }
        };         
        if (!SwingUtilities.isEventDispatchThread())   SwingUtilities.invokeLater(replaceLinearizationPanel);  
        else replaceLinearizationPanel.run();
    }
    
    private class TaskComboListener implements ItemListener {
        public void itemStateChanged (ItemEvent e) {
            // A combo change also fires DESELECTED for the old entry; filtering to SELECTED gives
            // one update per change.
            if (e.getStateChange() == ItemEvent.SELECTED) 
                update();
         }
        public void update() {
            int i = jProjectCombo.getSelectedIndex();
            // An index past the panel array, or no array at all, means this entry has no
            // linearization panel.
            if (linearizationPanels == null || i >= linearizationPanels.length) 
                addLinearizationPanel();
            else 
                addLinearizationPanel(linearizationPanels[i]);
        }
    }
    
    private class TabsCallback implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            if (e.getSource() == mainTabPane) { 
                // Only the label changes; the action command stays OK, which actionPerformed
                // suppresses on tab 1.
                if (mainTabPane.getSelectedIndex() == 0) jOKButton.setText("Import") ;
                else  if (mainTabPane.getSelectedIndex() == 1) jOKButton.setText("OK") ;                
           }
        }
    }
    
    
    /**
     * Null until the first addLinearizationPanel(lp) call, and both tab-related paths check for
     * that.
     */
    public  MJTabbedPane  mainTabPane = null;
    private MJPanel   LTIPanel;
  
    public MJComboBox jProjectCombo;
    /**
     * Matched to the combo entries by index; it may be shorter than the list of entries.
     */
    public MPCLinearizationPanel[] linearizationPanels;
    private     TaskComboListener   comboListener;
    
    
}
