package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Defines the content pane of the Exclude dialog box.
 * This Swing component combines all the components
 * required in the dialog box into a single component.
 */
class ExcludePanel extends DFPanel implements ActionListener, DataSetsListener, OutliersListener, FocusListener
{
    /**
     * Stays null when MATLAB is not available. Every dfswitchyard call goes through it.
     */
    private Matlab fMatlab;

   	// Get the single Distribution Fitting engine object.
    DistributionFitting df = DistributionFitting.getDistributionFitting();
   
    // Declare display strings for components
    public final String NONE = "(" + df.getString("label.none") +")";
    public final String COPY = " " + df.getString("label.copy") + " ";
    public final String CB_COL_NAME = " ";

    // Declare components that will be added to the exclude dialog box
    // through the constructor
    private JTextField fOutlierNameTextField = new JTextField(24);
    private JTextField fYLowTextField = new JTextField(7);  // Lower boundary for the y-variable
    private JTextField fYHighTextField = new JTextField(7); // Upper boundary for the y-variable
                                                        
    /**
     * Item order matters. Index 0 is the inclusive operator and index 1 the strict one, for both
     * combos.
     */
    private MJComboBox fYLowCombo = new MJComboBox(new Object [] {"<=","<"});
    private MJComboBox fYHighCombo = new MJComboBox(new Object [] {">=",">"});
    private MJComboBox fDataSetsCombo = new MJComboBox();
    private DataSetsComboListener fDataSetsComboListener = new DataSetsComboListener();
    private JList fOutliersList = new JList();    // Display outliers list
    
    /** Component declarations. */
    private DFButton fApplyButton = new DFButton("button.createExclusionRule");
    private DFButton fExcludeViaGraphButton = new DFButton("button.exclude");
    private DFButton fCopyButton = new DFButton("button.copy");
    private DFButton fViewButton = new DFButton("button.view");
    private DFButton fRenameButton = new DFButton("button.rename");
    private DFButton fDeleteButton = new DFButton("button.delete");
    private DFButton fCloseButton = new DFButton("button.close");
    private DFButton fHelpButton = new DFButton("button.help");

    // Other variables
    private Dimension comboSize;
    /**
     * lowY and highY cache the last parsed bounds. They are infinite when unbounded and NaN after
     * a parse failure.
     */
    private double lowY = Double.NEGATIVE_INFINITY;
    private double highY = Double.POSITIVE_INFINITY;
                
    private DefaultListModel fOutliersListModel = new DefaultListModel();
    private DeleteKeyListener fDeleteKeyListener = new DeleteKeyListener();
    private ExcludePanel excludePanel;
    /**
     * True only while an exclusion is being defined by clicking the graph.
     */
    private boolean fGraphExcludeFlag = false;
    
	/**
	 * Default constructor
	 *
	 */
    public ExcludePanel()
    {
        // Get a reference to the matlab object to make calls
        // into MATLAB through
        if (Matlab.isMatlabAvailable())
        {
            fMatlab = df.MATLAB;
        }

        // Used as the dialog parent from inner classes, where "this" would refer to the listener.
        excludePanel = this;
        
        // Initialize the state of the exclusion panel.
        setName("ExcludePanel");
        fOutlierNameTextField.setName("OutlierNameTextField");
        fYLowTextField.setName("YLowTextField");
        fYHighTextField.setName("YHighTextField");
        fYLowCombo.setName("YLowCombo");
        fYHighCombo.setName("YHighCombo");
        fDataSetsCombo.setName("DataSetsCombo");
        fOutliersList.setName("OutliersList");
        fOutliersList.addKeyListener(fDeleteKeyListener);
        
        // Register this dialog with the DataSetsManager and OutliersManager
        // so that this panel will be notified if one of the lists in the Fitting Tool
        // changes
        DataSetsManager.getDataSetsManager().addDataSetsListener(this);
        OutliersManager.getOutliersManager().addOutliersListener(this);
        
        fOutliersList.setModel(fOutliersListModel);
        fOutliersList.setVisibleRowCount(8);
                
        // Create the list listener
        ListListener listListener = new ListListener();
        
        // Add a bounds listener
        BoundsListener boundsListener = new BoundsListener();
        
        fYLowTextField.addFocusListener(this);
        fYHighTextField.addFocusListener(this);
        
        fYLowTextField.addActionListener(boundsListener);
        fYHighTextField.addActionListener(boundsListener);

        fCloseButton.addActionListener(this);
        
        // Add listeners for the Apply, Delete, Copy and Rename Buttons
        fApplyButton.addActionListener(this);
        fCopyButton.addActionListener(this);
        fExcludeViaGraphButton.addActionListener(this);
        fDeleteButton.addActionListener(this);
        fRenameButton.addActionListener(this);
        fViewButton.addActionListener(this);
        
        fHelpButton.addActionListener(this);

        fDataSetsCombo.addItemListener(fDataSetsComboListener);
        fOutlierNameTextField.addActionListener(this);
        
        // Do the layout.
        layoutExcludePanel();
        
        // Clears the fields, operators and selection before the lists are filled.
        resetPanel();

        // Initialize the list of data sets from the Fitting Tool
        initDataSetsList();
        
        initOutliersList();
        // Added after the list is filled, so loading existing rules does not trigger button
        // updates.
        fOutliersList.addListSelectionListener(listListener);
        
        // Nothing is selected yet, so this starts with View, Copy, Rename and Delete disabled.
        enableButtons();
    }

    /**
     * Create the layout for the exclude dialog box content pane.
     *
     */
    private void layoutExcludePanel()
    {
        // Set up the left panel
        Box leftAreaBox = new Box(BoxLayout.Y_AXIS);
        Box leftBox = new Box(BoxLayout.X_AXIS);
      
        JPanel rightPanel = new JPanel(new BorderLayout(5,5));
        Border insideCompoundBorder = new EmptyBorder(new Insets(5,5,5,5));
        rightPanel.setBorder(insideCompoundBorder);
      
        rightPanel.add(new JLabel(df.getString("label.existingExclusionRules")), BorderLayout.NORTH); 
        rightPanel.add(new JScrollPane(fOutliersList), BorderLayout.CENTER);
        
        JPanel line = new JPanel(new GridLayout(2,2,3,3));
        line.add(fCopyButton);
       
        line.add(fViewButton);

		line.add(fRenameButton);
        line.add(fDeleteButton);
        
        rightPanel.add(line, BorderLayout.SOUTH);
                
        Box rightBox = new Box(BoxLayout.Y_AXIS);
        JPanel nameRulePanel = new JPanel(new GridLayout(1,1));
        
        // The name panel gets an empty border of 5 pixels padding on all sides.
        insideCompoundBorder = new EmptyBorder(5,5,5,5);
      
        nameRulePanel.setBorder(insideCompoundBorder);
        
        JPanel namePanel = new JPanel();
        GridBagLayout ngrid = new GridBagLayout();
        
        GridBagConstraints nconstraints = new GridBagConstraints();
        nconstraints.anchor = GridBagConstraints.WEST;
        nconstraints.weighty = 1.0;
        
        namePanel.setLayout(ngrid);
        namePanel.add(new JLabel(df.getString("label.exclusionRuleName")), nconstraints);
        
        nconstraints.gridwidth = GridBagConstraints.REMAINDER;
        nconstraints.gridx = GridBagConstraints.RELATIVE;
        nconstraints.fill = GridBagConstraints.HORIZONTAL;
        nconstraints.weightx = 1.0;
        namePanel.add(fOutlierNameTextField, nconstraints);
        
        nameRulePanel.add(namePanel);
        rightBox.add(nameRulePanel);
                
        JPanel graphicalPanel = new JPanel(new BorderLayout(5,5));
        graphicalPanel.setBorder(new CompoundBorder(new TitledBorder(df.getString("label.excludeGraphically")),insideCompoundBorder));
      
        GridBagLayout cgrid = new GridBagLayout();
        GridBagConstraints cconstraints = new GridBagConstraints();
        cconstraints.anchor = GridBagConstraints.WEST;
        cconstraints.weighty = 0.0;
        cconstraints.weightx = 0.0;
        cconstraints.gridx = 0;
        cconstraints.gridy = 0;
        cconstraints.fill = GridBagConstraints.HORIZONTAL;
        
        JPanel comboPanel = new JPanel();
        comboPanel.setLayout(cgrid);
        comboPanel.add(new JLabel(df.getString("label.selectDataSet") + "  "), cconstraints);
        
        cconstraints.weightx = 1.0;
        cconstraints.gridx = 1;
		cconstraints.gridwidth = GridBagConstraints.RELATIVE;
		
        comboPanel.add(fDataSetsCombo, cconstraints);
        cconstraints.weightx = 0.0;
        cconstraints.gridx = 2;
		cconstraints.gridwidth = GridBagConstraints.REMAINDER;
		
        comboPanel.add(fExcludeViaGraphButton, cconstraints);
        // Add the combo panel to the graphical exclusion panel
        graphicalPanel.add(comboPanel, BorderLayout.NORTH);
        
        JPanel tmpArea = new JPanel(new GridLayout(2,2,0,0));
        Border lineSep = new EmptyBorder(0,0,0,0);
        
        tmpArea.setBorder(new CompoundBorder(new TitledBorder(df.getString("label.excludeSections")), lineSep));  

        new VertFlowLayout(3);
        JPanel lowLimitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lowLimitPanel.add(new JLabel(df.getString("label.llim")));
        lowLimitPanel.add(fYLowCombo);
        
        GridBagLayout lgrid = new GridBagLayout();
        GridBagConstraints lconstraints = new GridBagConstraints();
        lconstraints.anchor = GridBagConstraints.WEST;
        lconstraints.weighty = 1.0;
        JPanel lowLimit = new JPanel();
        lowLimit.setLayout(lgrid);
        lowLimit.add(lowLimitPanel, lconstraints);
        lconstraints.gridwidth = GridBagConstraints.REMAINDER;
        lconstraints.gridx = GridBagConstraints.RELATIVE;
        lconstraints.fill = GridBagConstraints.HORIZONTAL;
        lconstraints.weightx = 1.0;
        lowLimit.add(fYLowTextField, lconstraints);
        
        JPanel hiLimitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        hiLimitPanel.add(new JLabel(df.getString("label.ulim")));
        hiLimitPanel.add(fYHighCombo);
        
        GridBagLayout hgrid = new GridBagLayout();
        GridBagConstraints hconstraints = new GridBagConstraints();
        hconstraints.anchor = GridBagConstraints.WEST;
        hconstraints.weighty = 1.0;
        JPanel hiLimit = new JPanel();
        hiLimit.setLayout(hgrid);
        hiLimit.add(hiLimitPanel, hconstraints);
        hconstraints.gridwidth = GridBagConstraints.REMAINDER;
        hconstraints.gridx = GridBagConstraints.RELATIVE;
        hconstraints.fill = GridBagConstraints.HORIZONTAL;
        hconstraints.weightx = 1.0;
        hiLimit.add(fYHighTextField, hconstraints);
        
        tmpArea.add(lowLimit);
        tmpArea.add(hiLimit);
      
        rightBox.add(tmpArea);
        // Add the graphical exclusion panel below the section bounds
        rightBox.add(graphicalPanel);
                     
        JPanel applyPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT)); 
        applyPanel.add(fApplyButton);
        
        rightBox.add(applyPanel); 
              
        leftBox.add(rightBox);
        
        // Separate the left and right panels
        leftBox.add(new JSeparator(SwingConstants.VERTICAL));
        leftBox.add(rightPanel);
        leftAreaBox.add(leftBox);

        // Separate the text area from the other buttons
        leftAreaBox.add(new JSeparator(SwingConstants.HORIZONTAL));
        
        // Set up the close and help part of the exclude dialog box
        JPanel closeHelpPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT)); 
        
        closeHelpPanel.add(fCloseButton);
        closeHelpPanel.add(fHelpButton);
        
        leftAreaBox.add(closeHelpPanel);
        
        // Add the left and right (outliers) panels to the exclude dialog box
        add(leftAreaBox);
    }
    
    /**
     * Enable or disable components based on the state of the application.
     *
     * @param enabled Flag to indicate whether components should
     *                be enabled.
     */
    public void setBusyEnabled(boolean enabled)
    {
        fDataSetsCombo.setEnabled(enabled);
        fApplyButton.setEnabled(enabled);
        // The Exclude button stays off whenever "(None)" is the selected data set, whatever the
        // enabled flag is. The cast assumes every combo item is a String.
        if (((String)fDataSetsCombo.getSelectedItem()).equals(NONE))
			fExcludeViaGraphButton.setEnabled(false);
		else
			fExcludeViaGraphButton.setEnabled(enabled);
	}

    public void initDataSetsList()
    {
        // Remove all the items from the combo box with a call to removeAllItems(). 
        fDataSetsCombo.removeAllItems();
        
        // Add (None) as the data set selection choice in the combo box. This will
        // apear as the default selection in the combo box.
        fDataSetsCombo.addItem(NONE);
        // "(None)" is always index 0. resetPanel and data set deletion rely on this.
        fExcludeViaGraphButton.setEnabled(false);
        // Get the current list of data set from the Fitting Tool
        String [] dataSetList = DataSetsManager.getDataSetsManager().getNames();
        
        // Add each of the current names from the Fitting Tool to the Data Sets Combo box
        for(int i=0; i < dataSetList.length; i++)
            fDataSetsCombo.addItem(dataSetList[i]);
            
        // Set the preferred width of the combo box to the width of the Exclude button.
		Dimension buttonSize = fExcludeViaGraphButton.getPreferredSize();
        // The combo is forced to the Exclude button's preferred width. comboSize is reused when
        // data sets are added.
        comboSize = fDataSetsCombo.getPreferredSize();
		comboSize.width = buttonSize.width;
		fDataSetsCombo.setPreferredSize(comboSize);
	}
	/**
     * Nothing to do when focus is gained.
     *
     * @param e FocusEvent (unused)
     */
    public void focusGained(FocusEvent e)
    {

    }
    /**
     * Focus is lost, so process the fields that lost the focus
     *
     * @param e FocusEvent identifying component that lost focus
     */
    public void focusLost(FocusEvent e)
    {    
        // Focus moving to a non-Swing component, or to no component at all (instanceof is false
        // for null), leaves the bounds unchecked.
        if (!(e.getOppositeComponent() instanceof JComponent)) // ignore non-Swing components
            return;
        JComponent other = (JComponent) e.getOppositeComponent();
        
        // Pass over if there is no new focus owner or if the focus moves
        // to the Apply or Close button
        if(other == null || other == this.fApplyButton ||
            other == this.fCloseButton)
        {
            return;
        }
        
        Container otherAnc = other.getTopLevelAncestor();
        // Bounds are validated only when focus stays inside the Exclude dialog window. Switching
        // to another window skips validation.
        if(otherAnc != null && otherAnc == Exclude.getExclude())
        {
            // Check for a bounds error in this field
            String errorMessage = getBoundErrorAndValues((JTextField)e.getComponent());
            // On a parse error the bad bound is already cached as NaN, and the graph is not
            // updated.
            if(errorMessage.length() != 0)
            {
                JOptionPane.showMessageDialog(excludePanel, errorMessage, df.getString("title.boundsError"), JOptionPane.ERROR_MESSAGE);
                return;
            }
                
            JComponent curComponent = (JComponent) e.getSource();
            // Moving focus between the low and high fields does not push bounds to the graph.
            // Bounds are pushed only when focus leaves the pair.
            if(!(curComponent == fYLowTextField && other == fYHighTextField) &&
               !(other == fYLowTextField && curComponent == fYHighTextField))
                    boundsUpdated();
            return;
        }
    }
    
    // Bounds listener for Y lower bound, Y upper bound
    class BoundsListener implements ActionListener
    {
        /**
         * Pressing Enter in either bound field validates both bounds and, in graph mode, updates
         * the graph.
         */
        public void actionPerformed(ActionEvent event)
        {
            boundsUpdated();
        }        
    }
    
    private void boundsUpdated()
    {
        // Check for bounds errors in all fields
        StringBuffer messageBuffer = boundsError();
        // Bounds go to the graph only while a graphical exclusion is in progress. The Exclude
        // button sets the flag, and a successful rule creation clears it.
        if((messageBuffer.length() == 0) && fGraphExcludeFlag)
        {
            fMatlab.fevalConsoleOutput("dfswitchyard", new Object[]{"dfgraphexclude", "", new Double(lowY), new Double(highY)} ,0, (CompletionObserver) null);
        }
        else if(messageBuffer.length()>0)
        {
            JOptionPane.showMessageDialog(excludePanel, messageBuffer, df.getString("title.boundsError"), JOptionPane.ERROR_MESSAGE);
        }
    }
    
    public void setGraphExcludeFlag(boolean aFlag)
    {
        fGraphExcludeFlag = aFlag;
    }
    class DataSetsComboListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent event)
        {
            // Only take action on a select. Let the de-select go by
            if(event.getStateChange()==ItemEvent.SELECTED)
            {
                // Every new selection, including "(None)", first sends "dfdelgraphexclude" through
                // dfswitchyard before the Exclude button state is updated. A deselect event sends
                // nothing.
                fMatlab.fevalConsoleOutput("dfswitchyard", new Object[]{"dfdelgraphexclude"} ,0, (CompletionObserver) null);
                // Identity comparison works here because the "(None)" item in the combo is the
                // NONE instance itself, added in initDataSetsList.
                if(fDataSetsCombo.getSelectedItem()==NONE)
					fExcludeViaGraphButton.setEnabled(false);
			    else
			        fExcludeViaGraphButton.setEnabled(true);
            }
        }
    };
    
    /**
     * Has side effects: it writes the trimmed text back into the field and updates lowY or highY.
     * A blank field means unbounded. The low field also accepts "-Inf" and the high field "Inf",
     * in any case. For example, " 3.5 " in the low field shows as "3.5" and sets lowY to 3.5.
     * Returns an empty string when there is no error.
     */
    private String getBoundErrorAndValues(JTextField field)
    {
        String message = new String("");
        
        String value = field.getText().trim();
        field.setText(value);
        // Check lower field and save new lower bound
        if(field == fYLowTextField)
        {
            if(value.equalsIgnoreCase("-Inf") || value.equals(""))
            {
                lowY = Double.NEGATIVE_INFINITY;
            }
            else
            {
                try
                {
                    lowY = (Double.valueOf(value)).doubleValue();
                }
                catch(NumberFormatException err)
                {
                    lowY = Double.NaN;
                    // Combo index 0 is the inclusive operator and index 1 the strict one, so the
                    // message matches the chosen operator.
                    if(fYLowCombo.getSelectedIndex()==0)
                        message = df.getString("error.excludeYLE");
                    else
                        message = df.getString("error.excludeYLT");
                }
            }
        }
    
            
        // Check upper field and save new upper bound
        if(field == fYHighTextField)
        {
            if(value.equalsIgnoreCase("Inf") || value.equals(""))
            {
                highY = Double.POSITIVE_INFINITY;
            }
            else
            {
                try
                {
                    highY = (Double.valueOf(value)).doubleValue();
                }
                catch(NumberFormatException err)
                {
                    highY = Double.NaN;
                    // Same rule as the low bound: index 0 is ">=", index 1 is ">".
                    if(fYHighCombo.getSelectedIndex()==0)
                        message = df.getString("error.excludeYGE");
                    else
                        message = df.getString("error.excludeYGT");
                }
            }
        }
            
        // Return the bounds error message, or an empty string if there is none.
        return message;
    }
    
    
    
     /** List listener for list model. */
    class ListListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent event)
        {
            if (!event.getValueIsAdjusting())
            {
                enableButtons();
            }
        }
    }
    
    public void initOutliersList()
    {
        // The prototype fixes the cell size from this string instead of measuring every entry.
        fOutliersList.setPrototypeCellValue("WWWWWWWWWWWWWW");
        
        // Get the current list of outlier names from the Fitting Tool
        String [] outliersList = OutliersManager.getOutliersManager().getNames();
        
        // Add each of the current names from the Fitting Tool to the Outliers listModel
        for(int i=0; i < outliersList.length; i++)
            fOutliersListModel.addElement(outliersList[i]);
    }
    
    public void actionPerformed(ActionEvent event)
    {
        // Action for Apply button or Name field.
        if((Component)event.getSource() == fApplyButton || ((Component)event.getSource() == fOutlierNameTextField))
        {
            // Check the user's entry for the outliers name
            fOutlierNameTextField.setText(df.nameChecker(excludePanel,
                    df.getString("label.exclusionRuleLowerCase"), fOutlierNameTextField.getText()));
            // Return if no outlier name was provided
            if(fOutlierNameTextField.getText().equals(""))
                return;
              
            // Display an error message if neither bound has been entered
            if(excludePanel.noData())
            {
                JOptionPane.showMessageDialog(excludePanel, 
                    df.getString("error.noExclusions"), df.getString("title.noExclusions") , JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                StringBuffer errorMessage = excludePanel.boundsError();
                if(errorMessage.length() != 0)
                {
                    JOptionPane.showMessageDialog(excludePanel, 
                        errorMessage, df.getString("title.boundsError") , JOptionPane.ERROR_MESSAGE);
                }
                else
                    createOutlier();
            }
        }
        else if((Component)event.getSource() == fCopyButton)
        {
            // Copy the selected exclusion rule into the edit fields
            copyAction();
        }
        else if((Component)event.getSource() == fCloseButton)
        {
            closeAction();
        }
        else if((Component)event.getSource() == fHelpButton)
        {            
            fMatlab.fevalConsoleOutput("dfswitchyard", new Object[]{"dfhelpviewer", "exclude_data", "exclude"} ,0, (CompletionObserver) null);
        }
        else if((Component)event.getSource() == fViewButton)
        {
			// Reached only with exactly one rule selected, since View is disabled otherwise.
			ViewExclude.getViewExclude().displayViewExclude((String)fOutliersList.getSelectedValue());
		}
		else if((Component)event.getSource() == fExcludeViaGraphButton)
		{
			// Exclusion Rules will be determined via a click on the graph.
			StringBuffer boundsErrBuf = excludePanel.boundsError();
            if(boundsErrBuf.length() == 0)
            {
                // Set one of the class variables to indicate that the Exclude Dialog is in the
                // process of defining an exclusion rule via the mouse click on the graph.
                setGraphExcludeFlag(true);
                // Sends the selected data set name with the cached bounds just validated above.
                fMatlab.fevalConsoleOutput("dfswitchyard", new Object[]{"dfgraphexclude", fDataSetsCombo.getSelectedItem(), new Double(lowY), new Double(highY)} ,0, (CompletionObserver) null);
            }
            else
            {
                JOptionPane.showMessageDialog(excludePanel, 
                        boundsErrBuf, df.getString("title.boundsError") , JOptionPane.ERROR_MESSAGE);
            }
        }
        else if((Component)event.getSource() == fRenameButton)
        {
        	String oldName = (String)fOutliersList.getSelectedValue();
        	RenameDFObject renameOutlier = new RenameDFObject(
                (JComponent)event.getSource(), df.getString("title.renameOutlier") , oldName, "OUTLIER");
        	// The rule list selection is unchanged here. This re-applies the button rules for the
        	// current selection.
        	enableButtons();
        }
        else if((Component)event.getSource() == fDeleteButton)
        {
            // Call the method to perform a certain action when the delete
            // button is pressed, or when the delete key is pressed.
            deleteAction();
        }
    } 
    
    private void closeAction()
    {
        resetPanel();
        // Fields are reset before hiding, so the dialog reopens blank.
        Exclude.getExclude().setVisible(false);
    }

    private boolean noData()
    {
        String lowYTemp = fYLowTextField.getText().trim();
        String highYTemp = fYHighTextField.getText().trim();
        
        if(lowYTemp.equals("") && highYTemp.equals(""))
            return true;
            
        return false;
    }
    
    /**
     * Sets only the text. lowY and highY change at the next parse.
     */
    public void updateBoundsFields(String lowBound, String highBound)
    {
        fYLowTextField.setText(lowBound);
        fYHighTextField.setText(highBound);
    }
    
    /**
     * Always parses both fields, which refreshes lowY and highY, and concatenates their messages.
     * The order check runs only when both parse. For example, low "5" with high "5" fails because
     * 5 >= 5, while two blank fields give -Inf < Inf and pass.
     */
    private StringBuffer boundsError()
    {
        // Parse the bounds in both text fields and make sure neither of them
        // has any errors. If the text field contents cannot be parsed into a Double,
        // then Double.valueOf will throw a NumberFormatException, which is caught
        // by getBoundErrorAndValues, which returns an error message.
        
        // Initialize error message buffer
        StringBuffer messageBuffer = new StringBuffer("");
               
        String errorString = getBoundErrorAndValues(fYLowTextField);
        String errorString1 = getBoundErrorAndValues(fYHighTextField);
        
        messageBuffer.append(errorString);
        messageBuffer.append(errorString1);
        
        // If there are no bounds errors, make sure lo value is less than hi value
        if(errorString.length() == 0 && errorString1.length() == 0 && lowY >= highY)
        {
            messageBuffer.append(df.getString("error.excludeYBounds"));
        }
        
        return messageBuffer;
    }
           
    private void createOutlier()
    {
        Double yIsNaN = new Double(0);

        // The selected data set
        String datavar = (String)fDataSetsCombo.getSelectedItem();
        
        // Check the value of the y upper and lower bounds
        String yLowVal = fYLowTextField.getText();
        String yHighVal = fYHighTextField.getText();
        
        // Sent the selected index of the y upper and lower bounds
        Double yLowValIndex = new Double(fYLowCombo.getSelectedIndex());
        Double yHighValIndex = new Double(fYHighCombo.getSelectedIndex());
        
        // Indicate if y values are to be filtered by any Boolean state
        Boolean filterY = true;
        if(fYLowTextField.getText().equals("") && fYHighTextField.getText().equals(""))
            filterY = false;
            
        filterY = new Boolean(filterY);

        // The trimmed field text is sent rather than the parsed values, so blank and "-Inf"/"Inf"
        // entries reach MATLAB as typed. One output is requested and handled by
        // completeCreateOutlier.
        fMatlab.fevalConsoleOutput("dfswitchyard", new Object[]{"dfcreateexclusionrule", fOutlierNameTextField.getText(), 
            fDataSetsCombo.getSelectedItem(), yLowVal, yHighVal, yLowValIndex, yHighValIndex} ,1, new completeCreateOutlier());
    }
    
    public class completeCreateOutlier implements MatlabListener
    {
        public void matlabEvent(MatlabEvent event)
        {
            // A failed call is only logged, and the panel is left unchanged.
            if(event.getStatus() != 0)
            {
                System.out.println("MATLAB Listener error in completeCreateOutlier.");
            }
            else
            {
                // A non-empty result string is treated as a duplicate-name error, and the entered
                // values stay for correction. An empty result means the rule was created, so graph
                // mode ends and the panel is cleared.
                String argout = (String)event.getResult();
                if(argout.length() > 0)
                {
                    JOptionPane.showMessageDialog(excludePanel, df.format("error.duplicateOutlierName",
                        fOutlierNameTextField.getText()), df.getString("title.duplicateOutlierName"), JOptionPane.ERROR_MESSAGE);
                }
                else
	            {
	                setGraphExcludeFlag(false);
					resetPanel();
				}	
            }
        }
    }
    
    /**
     * The data set combo and Apply button stay disabled until completeCreateCopy re-enables them.
     */
    private void copyAction()
    {
        // Disable buttons until process is complete
        setBusyEnabled(false);

        // Get the contents of the exclusion rule to copy
        fMatlab.fevalConsoleOutput("dfswitchyard", new Object[]{"dfcopyexrule", (String)fOutliersList.getSelectedValue()} ,6, new completeCreateCopy());
    } 

    public class completeCreateCopy implements MatlabListener
    {
        public void matlabEvent(MatlabEvent event)
        {
            if(event.getStatus() != 0)
            {
                System.out.println("MATLAB Listener error in SelectionChangeAction.");
                setBusyEnabled(true);
            }
            else
            {
                // Six outputs are expected in order: rule name, data set name, low text, high
                // text, low operator index and high operator index. The indices arrive as double
                // arrays, and only their first element is used.
                Object [] argout = (Object [])event.getResult();
                String originReturnName = (String)argout[0];
                String datavarReturnName = (String)argout[1];
                String yLowBoundText = (String)argout[2];
                String yHighBoundText = (String)argout[3];
                double yLowIndex = ((double [])argout[4])[0];
                double yHighIndex = ((double [])argout[5])[0];
                fOutlierNameTextField.setText(originReturnName);
                fYLowTextField.setText(yLowBoundText);
                fYHighTextField.setText(yHighBoundText);
                fYLowCombo.setSelectedIndex((int)yLowIndex);
                fYHighCombo.setSelectedIndex((int)yHighIndex);
                // Selecting the data set fires DataSetsComboListener, which sends
                // "dfdelgraphexclude" and updates the Exclude button.
                fDataSetsCombo.setSelectedItem(datavarReturnName);
                // Clearing the list selection disables View, Copy, Rename and Delete through
                // ListListener.
                fOutliersList.clearSelection();
                // Runs after the data set is set, so the Exclude button reflects the copied data
                // set.
                setBusyEnabled(true);
            }
        }
    } 

    private void deleteAction()
    {
            // Get the list of selected indices
            int [] selectedItems = fOutliersList.getSelectedIndices();

            // Names are collected before the selection is cleared, because clearing loses the
            // selected indices. The list model is not changed here.
            String [] selectedStrings = new String[selectedItems.length]; 

            
            // Loop through all of the selected items and extract the string corresponding to each 
            // for the model list.
            
            for(int i=0; i < selectedItems.length; i++)
                selectedStrings[i] = (String)fOutliersListModel.elementAt(selectedItems[i]);

            // Clear the selection from the list
            fOutliersList.clearSelection();

            // Re-enable the buttons (since there is no longer anything selected)
            enableButtons();

            // Delete the selected exclusion rules in MATLAB.
            fMatlab.fevalConsoleOutput("dfswitchyard", new Object[]{"dfdeleteexrule", selectedStrings} ,0, (CompletionObserver) null);
    }
    
    /** State changed in the Data Sets list of data sets */
    public void dataSetsStateChanged(UDDObject dataSet, int dataSetAction, String oldName, String newName)
    {
        // Defers the combo update to the Swing event dispatch thread.
        SwingUtilities.invokeLater(new RunnableDataSetsChanged(dataSet, dataSetAction, oldName, newName));
    }
    
    /** RunnableDataSetsChanged of the data set listing */
    private class RunnableDataSetsChanged implements Runnable
    {
        UDDObject dataSet;
        int state;
        String oldName;
        String newName;
        
        public RunnableDataSetsChanged(UDDObject dataSet1, int state1, String oldName1, String newName1)
        {
            dataSet = dataSet1;
            state = state1;
            oldName = oldName1;
            newName = newName1;
        }
        
        public void run()
        {
            // For data sets, state 1 is an addition, and the new name arrives in oldName. State 2
            // is a rename. Other states are ignored.
            if ( state == 1)
            {
                // Add a new dataset to the list of dataSets
                fDataSetsCombo.addItem(oldName);
                // Re-applies the fixed width from initDataSetsList so a long new name does not
                // widen the combo.
                fDataSetsCombo.setPreferredSize(comboSize);
            }
            else if ( (state == 2) && (oldName != null) && (newName != null) )
            {
                // A data set was renamed
                int i =0;
                
                // The existing names are in the combo box, display names
                int currentCount = fDataSetsCombo.getItemCount();

                // Removing and reinserting the renamed item can move the selection, so the index
                // captured here is restored afterwards.
                int index = fDataSetsCombo.getSelectedIndex();

                // Linear search. It stops at the first item equal to oldName.
                for(; i < currentCount && !oldName.equals((String)fDataSetsCombo.getItemAt(i)) ; i++);

                fDataSetsCombo.removeItemAt(i);
                fDataSetsCombo.insertItemAt(newName, i);
                fDataSetsCombo.setSelectedIndex(index);
            }
        }
    }
    
    /** Delete a deleted data set from the list of data sets */
    public void dataSetsDeleted(UDDObject[]dataSet, String[] deletedVariables)
    {
        SwingUtilities.invokeLater(new RunnableDataSetsDeleted(deletedVariables));
    }
    
    /** Delete a deleted data set from the list of data sets */
    private class RunnableDataSetsDeleted implements Runnable
    {
        String [] deletedVariables;
        
        public RunnableDataSetsDeleted(String [] deletedVariables1)
        {
            deletedVariables = deletedVariables1;
        }
        
        public void run()
        {
            // Loop over the list of possible deleted variables and see if 
            // each name is in fDataSetsCombo. If so, remove these items from fDataSetsCombo.
            for(int k =0; k< deletedVariables.length; k++)
            {
                // A deleted data set that is currently selected is replaced by index 0, "(None)",
                // before it is removed. The -1 check covers an empty selection.
                if((fDataSetsCombo.getSelectedIndex() != -1) && ((String)fDataSetsCombo.getSelectedItem()).equals(deletedVariables[k]))
                    fDataSetsCombo.setSelectedIndex(0);
                fDataSetsCombo.removeItem(deletedVariables[k]);
            }
        }
    }

    /** State changed in the Outliers list of Outliers */
    public void outliersStateChanged(UDDObject outlier, int outlierAction, String oldName, String newName)
    {
        // Defers the list update to the Swing event dispatch thread.
        SwingUtilities.invokeLater(new RunnableOutliersChanged(outlier, outlierAction, oldName, newName));
    }
    
    /** RunnableOutliersChanged of the Outlier listing */
    private class RunnableOutliersChanged implements Runnable
    {
        UDDObject outlier;
        int state;
        String oldName;
        String newName;
        
        public RunnableOutliersChanged(UDDObject outlier1, int state1, String oldName1, String newName1)
        {
            outlier = outlier1;
            state = state1;
            oldName = oldName1;
            newName = newName1;
        }
        
        public void run()
        {
            // For exclusion rules the codes differ from data sets: 1 is an addition (name in
            // oldName), 2 is a deletion and 3 is a rename.
            if ( state == 1 )
            {
                // Add the new outlier and scroll it into view
                fOutliersListModel.addElement(oldName);
                // New rules are appended, so the last index is the one just added.
                fOutliersList.ensureIndexIsVisible(fOutliersListModel.getSize()-1);
            }
            else if ( state == 3 )
            {
                // An outlier was renamed
                if( (oldName != null) && (newName != null))
                {
                    // Finds the entry by name. The renamed entry is reinserted at the same
                    // position and selected.
                    int currentCount = fOutliersListModel.indexOf(oldName);
                    fOutliersListModel.removeElementAt(currentCount);
                    fOutliersListModel.insertElementAt(newName, currentCount);
                    fOutliersList.setSelectedIndex(currentCount);
                }
            }
            else if (state == 2 )
            {
                // An outlier was deleted
                int currentCount = fOutliersListModel.indexOf(oldName);
                fOutliersListModel.removeElementAt(currentCount);
            }
        }
    }
    
	/** Enable or disable the buttons based on the number of selected outliers */
	private void enableButtons()
	{
        // Copy, View and Rename need exactly one selected rule. Delete works on one or more.
        int [] selectedItems = fOutliersList.getSelectedIndices();

		// No outliers are selected
		if(selectedItems.length == 0)
		{
		    fViewButton.setEnabled(false);
		    fCopyButton.setEnabled(false);
		    fRenameButton.setEnabled(false);
		    fDeleteButton.setEnabled(false);
		}
		
		// One outlier is selected.
		else if(selectedItems.length == 1)
		{
		    fViewButton.setEnabled(true);
		    fCopyButton.setEnabled(true);
		    fRenameButton.setEnabled(true);
		    fDeleteButton.setEnabled(true);
		}
		
		// Multiple outliers are selected
		else
		{
		    fViewButton.setEnabled(false);
		    fCopyButton.setEnabled(false);
		    fRenameButton.setEnabled(false);
		    fDeleteButton.setEnabled(true);
        }
	}
    
    /** Set everything to initial unbounded state */
    private void resetPanel()
    {
        fOutlierNameTextField.setText("");
        fYLowTextField.setText("");
        fYHighTextField.setText("");
        fYLowCombo.setSelectedIndex(0);
        fYHighCombo.setSelectedIndex(0);
        fDataSetsCombo.setSelectedItem(NONE);
        fExcludeViaGraphButton.setEnabled(false);
        fOutliersList.clearSelection();
    }
    
    /** Set the focus on the correct component */
    public void setPaneFocus()
    {
        fOutlierNameTextField.requestFocus();
    }

   /** Listener for KeyEvents fired by the list view */
    private class DeleteKeyListener extends KeyAdapter
    {
        public void keyPressed(KeyEvent event)
        {
            // Pressing Delete acts the same as the Delete button, whether or not that button is
            // enabled.
            if(event.getKeyCode() == KeyEvent.VK_DELETE)
            {
                deleteAction();
            }
        }
    }
}
