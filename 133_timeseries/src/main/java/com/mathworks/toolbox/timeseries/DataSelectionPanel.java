package com.mathworks.toolbox.timeseries;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

/**
 * Selection GUI for selecting with ranges of data
 */
public class DataSelectionPanel extends MJTabbedPane
{
	/**
	 * Tabs are added in the order bounds, outlier, expression, flat line, which fixes their
	 * indices 0 to 3.
	 */
	private DataSelectionBoundsPanel fDataSelectionBoundsPanel;
	private OutlierPanel fOutlierPanel;
	private ExpressionPanel fExpressionPanel;
	private FlatLinePanel fFlatLinePanel;
        
        private static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
        private static final String key = "DataSelectionPanel.";
        private ResourceBundle resources = ResourceBundle.getBundle(resStr);
        
    /**
     * Constructs the tabbed data selection panel.
     */
    public DataSelectionPanel()
    {
        fDataSelectionBoundsPanel = new DataSelectionBoundsPanel();
        fOutlierPanel = new OutlierPanel();
        fExpressionPanel = new ExpressionPanel();
        fFlatLinePanel = new FlatLinePanel();
  
        addTab(resources.getString(key+"Bounds"),fDataSelectionBoundsPanel);
        addTab(resources.getString(key+"Outlier"),fOutlierPanel);
        addTab(resources.getString(key+"Expression"),fExpressionPanel);
        addTab(resources.getString(key+"Flatline"),fFlatLinePanel);
        
        // Handle focus for keyboard.
        // When a tab is selected focus has to be set to the first component in the Tab Panel.
        setFocusTraversalPolicyProvider(true);
        setFocusTraversalPolicy(new DataSelectionFocusTraversalPolicy());
    }
     
    /**
     * Returns the range selection panel associated with the DataSelectionPanel
     * @return the range selection panel
     */
    public DataSelectionBoundsPanel getDataSelectionBoundsPanel()
    {
        return fDataSelectionBoundsPanel;
    }
    
    /**
     * Returns the outlier selection panel associated with this data selection panel
     * @return the outlier selection panel
     */
    public OutlierPanel getOutlierPanel()
    {
        return fOutlierPanel;
    }
    
    /**
     * Returns the Expression Panel associated with this data selection GUI
     * @return expression panel
     */
    public ExpressionPanel getExpressionPanel()
    {
        return fExpressionPanel;
    }
    
    /**
     * Returns the Flat line panel associated with this data selection GUI 
     * @return the Flatline panel
     */
    public FlatLinePanel getFlatLinePanel()
    {
        return fFlatLinePanel;
    }
    
    /**
     * Inner class for the range selection panel
     */
    public class DataSelectionBoundsPanel extends MJPanel implements FocusTraversable
    {
        private DateTextField fTXTTimeTop;
        private DateTextField fTXTTimeBottom;
        private MJButton fBtnTimeTop;
        private MJButton fBtnTimeBottom;
        private MJTextField fTXTDataBottom;
        private MJTextField fTXTDataTop;
        private MJButton fUndoSelectButtonBounds;
        private MJButton fSelectButtonBounds;
        private MJComboBox fComboOrderingTimeBottom; // "less than" "less than or equal" "greater than" "greater than or equal"
        private MJComboBox fComboOrderingTimeTop; // "less than" "less than or equal" "greater than" "greater than or equal"
        private MJComboBox fComboOrderingDataBottom; // "less than" "less than or equal" "greater than" "greater than or equal"
        private MJComboBox fComboOrderingDataTop; // "less than" "less than or equal" "greater than" "greater than or equal"
        
        /**
         * Constructor for this panel
         */
        public DataSelectionBoundsPanel()
        {
            super(new BorderLayout());  

            MJPanel timeSelectionPanel = new MJPanel(new BorderLayout());

            // 1st line in following:  
            // ___then time is ... ____( calendar select )_____Andselect data ... ____[textfield]___ 
            
            MJLabel labSeltime = new MJLabel(resources.getString(key+"Seltime"));
            // The label's preferred height sizes the "..." buttons as squares, and its size is
            // reused for the row-two label so both rows line up.
            Dimension d1 = labSeltime.getPreferredSize();
            fComboOrderingTimeTop = new MJComboBox();
            // Index 1 selects ">=" as the starting ordering.
            popupateComboBoxWithOrderings(fComboOrderingTimeTop, 1);
           
            MJPanel pnlTimeTop = new MJPanel();
			pnlTimeTop.add(labSeltime);
			pnlTimeTop.add(fComboOrderingTimeTop);
			
			timeSelectionPanel.add(pnlTimeTop,BorderLayout.WEST);
			
			// Time fields are DateTextFields so that a Calendar can write dates into them as its
			// IDateConsumer.
			fTXTTimeTop = new DateTextField(14);

			MJPanel pnlTimeTopTextField = new MJPanel(new BorderLayout()); 
			pnlTimeTopTextField.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			pnlTimeTopTextField.add(fTXTTimeTop,BorderLayout.NORTH);
			
			timeSelectionPanel.add(pnlTimeTopTextField,BorderLayout.CENTER);

			MJPanel pnl = new MJPanel();
			fBtnTimeTop = new MJButton("...");
			fBtnTimeTop.setPreferredSize(new Dimension(d1.height,d1.height));
			pnl.add(fBtnTimeTop);
			MJLabel l = new MJLabel(resources.getString(key+"Andseldata"));
			// The "And" label in row two takes this width so the data combos and fields in both
			// rows align.
			Dimension d2 = l.getPreferredSize();
			pnl.add(l);
			fComboOrderingDataTop = new MJComboBox(); 
            popupateComboBoxWithOrderings(fComboOrderingDataTop, 1);
			pnl.add(fComboOrderingDataTop);
			fTXTDataTop = new MJTextField(7);
			pnl.add(fTXTDataTop);
			
			timeSelectionPanel.add(pnl,BorderLayout.EAST);
			
			//2nd line in following:  
            // ___then select data between ... ___[date chooser]_andselect data ... _____[textfield]___ 
            // and select data between____( calendar )_____and ...____( date chooser ) ... 
            
            MJPanel timeSelectionPanel2 = new MJPanel(new BorderLayout());

			MJLabel labAndcolon = new MJLabel(resources.getString(key+"Andcolon"));
			// Matching the row-one label size keeps the time combos in the same column.
			labAndcolon.setPreferredSize(d1);
			
			fComboOrderingTimeBottom = new MJComboBox(); 
            popupateComboBoxWithOrderings(fComboOrderingTimeBottom, 1);
			MJPanel pnlTimeBottom = new MJPanel();
			pnlTimeBottom.add(labAndcolon);
			pnlTimeBottom.add(fComboOrderingTimeBottom);
			timeSelectionPanel2.add(pnlTimeBottom,BorderLayout.WEST);
			
			
			fTXTTimeBottom = new DateTextField(14);
			MJPanel pnlTextFieldOfTimeBottom = new MJPanel(new BorderLayout());
			pnlTextFieldOfTimeBottom.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			pnlTextFieldOfTimeBottom.add(fTXTTimeBottom,BorderLayout.NORTH);
			
			
			timeSelectionPanel2.add(pnlTextFieldOfTimeBottom,BorderLayout.CENTER);
			
			MJPanel mp = new MJPanel();
			fBtnTimeBottom = new MJButton("...");
			fBtnTimeBottom.setPreferredSize(new Dimension(d1.height,d1.height));
			mp.add(fBtnTimeBottom);
			MJLabel landLabel = new MJLabel(resources.getString(key+"And"));
			landLabel.setPreferredSize(d2);
			mp.add(landLabel);
			fComboOrderingDataBottom = new MJComboBox(); 
			popupateComboBoxWithOrderings(fComboOrderingDataBottom, 1);

			mp.add(fComboOrderingDataBottom);
			fTXTDataBottom = new MJTextField(7);
			mp.add(fTXTDataBottom);
			
			timeSelectionPanel2.add(mp,BorderLayout.EAST);
            
            
            
			MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
			fUndoSelectButtonBounds = new MJButton(resources.getString(key+"Undosel"));
			fSelectButtonBounds = new MJButton(resources.getString(key+"Seldata"));
			buttonPanel.add(fUndoSelectButtonBounds);
			buttonPanel.add(fSelectButtonBounds);

			this.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
			
			MJPanel pnlAll = new MJPanel(new BorderLayout());
			pnlAll.add(timeSelectionPanel, BorderLayout.NORTH);
			pnlAll.add(timeSelectionPanel2, BorderLayout.CENTER);
			this.add(pnlAll,BorderLayout.CENTER);
			this.add(buttonPanel, BorderLayout.SOUTH);
        }
        
        
        /**
         * Returns the top time selection button
         * @return top date selection button
         */
        public MJButton getTopTimeButton()
        {
        	return fBtnTimeTop;
        }
        
        /**
         * Returns the bottom time selection button
         * @return bottom time selection button
         */
        public MJButton getBottomTimeButton()
        {
        	return fBtnTimeBottom;
        }
        
        /**
         * Returns the undo-Selection button for the range selection panel
         * @return undo selection button
         */
        public MJButton getUndoSelectButton()
        {
        	return fUndoSelectButtonBounds;
        }
        
        /**
         * Returns the Selection button for the range selection panel
         * @return selection button
         */
        public MJButton getSelectButton()
        {
        	return fSelectButtonBounds;
        }
        
        /**
         * Returns the textfield containing the top time field
         * @return top time textfield
         */
        public MJTextField getTopTimeTextField()
        {
        	return fTXTTimeTop;
        }
        
        /**
         * Returns the textfield containing the bottom time field
         * @return bottom time textfield
         */
        public MJTextField getBottomTimeTextField()
        {
        	return fTXTTimeBottom;
        }
        
        /**
         * Returns the ordering mode for the top time field
         * @return top time ordering 
         */
        public MJComboBox getTimeOrderingComboTop()
        {
        	return fComboOrderingTimeTop;
        }
        
        /**
         * Returns the ordering mode for the bottom time field
         * @return bottom time ordering mode
         */
        public MJComboBox getTimeOrderingComboBottom()
        {
        	return fComboOrderingTimeBottom;
        }
        
        /**
         * Returns the textfield associated with the top data field
         * @return top data textfield
         */
        public MJTextField getDataTextFieldTop()
        {
        	return fTXTDataTop;
        }
        
        /**
         * Returns the textfield associated with the bottom data field
         * @return bottom data textfield
         */
        public MJTextField getDataTextFieldBottom()
        {
        	return fTXTDataBottom;
        }
        
        
		/**
		 * The order of this array, not the screen layout, is the Tab order within this tab. Each
		 * call builds a new array.
		 */
		public Component[] getComponentList() {
			return new Component[]{fBtnTimeTop,  
			fBtnTimeBottom,fComboOrderingTimeBottom, 
			fComboOrderingTimeTop, 
	        fTXTTimeTop, 
	        fTXTTimeBottom, 
	        fComboOrderingDataTop, 
	        fComboOrderingDataBottom, 
	        fTXTDataTop, 
	        fTXTDataBottom,
	        fUndoSelectButtonBounds, 
	        fSelectButtonBounds};
		}
    } 
    
    /**
     * Inner class for the outlier selection panel
     */
    public class OutlierPanel extends MJPanel implements FocusTraversable
    { 
        private MJTextField fTXTWindow;
        private MJTextField fTXTConf;
        private MJButton fUndoSelectButtonOutliers;
        private MJButton fSelectButtonOutliers;
        
        /**
         * Returns a new outlier selection panel
         */
        public OutlierPanel()
        {
            super(new BorderLayout());  
            
            MJPanel outlierPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
            MJLabel labWinlen = new MJLabel(resources.getString(key+"Winlen"));
            fTXTWindow = new MJTextField(5);
            MJLabel labConflim = new MJLabel(resources.getString(key+"Conflim"));
            fTXTConf = new MJTextField(5);

            outlierPanel.add(labWinlen);
            outlierPanel.add(fTXTWindow);
            outlierPanel.add(labConflim);
            outlierPanel.add(fTXTConf);
            this.add(outlierPanel, BorderLayout.CENTER);
            
            MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
            fUndoSelectButtonOutliers = new MJButton(resources.getString(key+"Undosel"));
            fSelectButtonOutliers = new MJButton(resources.getString(key+"Seldata"));

            buttonPanel.add(fUndoSelectButtonOutliers);
            buttonPanel.add(fSelectButtonOutliers);

            
            this.add(buttonPanel, BorderLayout.SOUTH);
        }
        
        /**
         * Returns the textfield associated with the window length field
         * @return window width textfield
         */
        public MJTextField getWindowTextField()
        {
            return fTXTWindow;
        }

        /**
         * Returns the textfield associated with the confidence interval field
         * @return confidence interval textfield
         */
        public MJTextField getConfTextField()
        {
            return fTXTConf;
        }
        
        /**
         * Returns the undoSelection button for the outlier panel
         * @return undo selection button
         */
        public MJButton getUndoSelectButton()
        {
            return fUndoSelectButtonOutliers;
        }
        
        /**
         * Returns the selection button for the outlier panel
         * @return selection button
         */
        public MJButton getSelectButton()
        {
            return fSelectButtonOutliers;
        }
        
        public Component[] getComponentList() {
			// Tab order for the outlier tab: window, confidence, undo, select.
			return new Component[]{fTXTWindow, fTXTConf, fUndoSelectButtonOutliers, fSelectButtonOutliers};
		}
    }
    
    /**
     * Inner class for the expression selection panel
     */
    public class ExpressionPanel extends MJPanel implements FocusTraversable
    { 
        private MJTextField fTxtExp;
        private MJButton fUndoSelectButtonExpression;
        private MJButton fSelectButtonExpression;
        
        /**
         * Returns a new expression panel
         */
        public ExpressionPanel()
        {
            super(new BorderLayout());  

            MJPanel expressionPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
            MJLabel lab = new MJLabel(resources.getString(key+"xExpression"));
            
            fTxtExp = new MJTextField(20);
            expressionPanel.add(lab);
            expressionPanel.add(fTxtExp);
            
            this.add(expressionPanel,BorderLayout.CENTER);
            
            MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
			fUndoSelectButtonExpression = new MJButton(resources.getString(key+"Undosel"));
			fSelectButtonExpression = new MJButton(resources.getString(key+"Seldata"));
			buttonPanel.add(fUndoSelectButtonExpression);
            buttonPanel.add(fSelectButtonExpression);

			this.add(buttonPanel, BorderLayout.SOUTH);
     }
        
        /**
         * Returns the textfield for the expression panel
         * @return text field with expression
         */
        public MJTextField getTxtExpression()
        {
            return fTxtExp;
        }
        
        /**
         * Returns the undoSelection button for the expression panel
         * @return undo selection button
         */
        public MJButton getUndoSelectButton()
        {
            return fUndoSelectButtonExpression;
        }
        
        /**
         * Returns the selection button for the expression panel
         * @return selection button
         */
        public MJButton getSelectButton()
        {
            return fSelectButtonExpression;
        }
        
        public Component[] getComponentList() {
			// Tab order for the expression tab: expression field, undo, select.
			return new Component[]{fTxtExp, fUndoSelectButtonExpression, 
			fSelectButtonExpression};
		}
    }
    
    /**
     * Inner class for the FlatLine selection panel
     */
    public class FlatLinePanel extends MJPanel implements FocusTraversable
    { 
        private MJTextField fTxtFlatline;
        private MJButton fUndoSelectButtonFlatLine;
        private MJButton fSelectButtonFlatLine;
        
        /** 
         * Returns a panel for FlatLine selection
         */
        public FlatLinePanel()
        {
            super(new BorderLayout());  

            MJPanel flatlinePanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
            MJLabel lab = new MJLabel(resources.getString(key+"Minlength"));
            lab.setFocusable(false);
            
            fTxtFlatline = new MJTextField(15);
            flatlinePanel.add(lab);
            flatlinePanel.add(fTxtFlatline);
            
            
            
            this.add(flatlinePanel,BorderLayout.CENTER);

            MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
            buttonPanel.setFocusable(false);
            fUndoSelectButtonFlatLine = new MJButton(resources.getString(key+"Undosel"));
            fSelectButtonFlatLine = new MJButton(resources.getString(key+"Seldata"));
            buttonPanel.add(fUndoSelectButtonFlatLine);
            buttonPanel.add(fSelectButtonFlatLine);

            this.add(buttonPanel, BorderLayout.SOUTH);
        }
        
        /**
         * Returns the text field for the flat line panel
         * @return text field where flat line minimum length is specified
         */
        public MJTextField getTxtFlatline()
        {
            return fTxtFlatline;
        }
        
        /**
         * Returns the undoSelection button for the Flat line panel
         * @return undo selection button
         */
        public MJButton getUndoSelectButton()
        {
            return fUndoSelectButtonFlatLine;
        }
        
        /**
         * Returns the selection button for the flat line panel
         * @return selection button
         */
        public MJButton getSelectButton()
        {
            return fSelectButtonFlatLine;
        }

       public Component[] getComponentList() {
			// Tab order for the flat line tab: length field, undo, select.
			return new Component[]{fTxtFlatline, fUndoSelectButtonFlatLine, fSelectButtonFlatLine};
		}
    }
    
    /**
     * Items are added at fixed indices: 0 "<=", 1 ">=", 2 ">", 3 "<". defaultOrder must be 0 to 3,
     * because JComboBox rejects any other index except -1 with IllegalArgumentException.
     */
    private static void popupateComboBoxWithOrderings(MJComboBox combo, int defaultOrder){
        combo.addItem("<=");
        combo.addItem(">=");
        combo.addItem(">");
        combo.addItem("<");
        combo.setSelectedIndex(defaultOrder);
    }
    
    
    /**
     * Every tab component must implement FocusTraversable, or the casts below throw
     * ClassCastException. Because each method reads the selected tab anew, switching tabs switches
     * the focus cycle at once.
     */
    class DataSelectionFocusTraversalPolicy extends FocusTraversalPolicy{
		public Component getComponentAfter(Container focusCycleRoot,
				Component aComponent) {		
			Component[] compList = ((FocusTraversable)(DataSelectionPanel.this.getSelectedComponent())).getComponentList();
			// The loop stops before the last entry, so the last component, or one not in the list,
			// gets null and focus does not wrap to the first.
			for(int i = 0; i < compList.length -1; i++){
				if(aComponent == compList[i])
					return compList[i+1];
			}
			return null;
		}

		public Component getComponentBefore(Container focusCycleRoot,
				Component aComponent) {
			Component[] compList = ((FocusTraversable)(DataSelectionPanel.this.getSelectedComponent())).getComponentList();
			// The loop stops above index 0, so the first component, or one not in the list, gets
			// null and focus does not wrap to the last.
			for(int i = compList.length -1; i > 0; i--){
				if(aComponent == compList[i])
					return compList[i-1];
			}
			return null;

		}

		public Component getDefaultComponent(Container focusCycleRoot) {
			// Default and initial focus both go to the first listed component of the selected tab.
			return getFirstComponent(null);
		}

		public Component getFirstComponent(Container focusCycleRoot) {
			Component[] compList = ((FocusTraversable)(DataSelectionPanel.this.getSelectedComponent())).getComponentList(); 
			// The list must be non-empty, or this index throws.
			return compList[0];
		}

		public Component getInitialComponent(Window window) {
			return getFirstComponent(null);
		}

		public Component getLastComponent(Container focusCycleRoot) {
			Component[] compList = ((FocusTraversable)(DataSelectionPanel.this.getSelectedComponent())).getComponentList(); 
			return compList[compList.length -1];
		}
    }
    
    /**
     * Tab panels list their focusable components in Tab order. The list must not be empty.
     */
    interface FocusTraversable{
    	public Component[] getComponentList();
    }
}
