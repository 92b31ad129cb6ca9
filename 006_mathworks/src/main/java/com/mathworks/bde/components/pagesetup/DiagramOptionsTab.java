/*
 * Builds the diagram-options tab of a page-setup panel: a combo box and check box for which
 * diagrams to print and whether to frame them, and a Scale group. In the Scale group the user
 * either scales by a percentage or fits the diagram to a number of pages wide and tall. The
 * controls are filled from a shared DiagramPrintPreferences object at construction.
 * loadPrintPreferencesFromObject refreshes the controls from that object and
 * savePrintPreferencesInObject writes them back, so callers decide when edits take effect. Two
 * grouped radio buttons pick the scaling mode, and enableComponents keeps only the chosen mode's
 * spinners and labels active. Each spinner holds Long values with a floor of one and no upper
 * limit.
 */
package com.mathworks.bde.components.pagesetup;

import com.mathworks.bde.util.BDEUtil;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSpinner;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class DiagramOptionsTab extends MJPanel implements ActionListener {
	private DiagramPrintPreferences printPreferences = null;
	protected MJComboBox diagramsToPrint = null;
	protected MJCheckBox printFrame = null;	
    /**
     * The spinners and labels are created in layoutScalePanel, so load, save and enableComponents
     * need layoutPanel to have run first; the constructor makes sure of this.
     */
    private MJSpinner scaleSpinner;
    private MJSpinner pageWidthSpinner;
    private MJSpinner pageHeightSpinner;
    private MJRadioButton adjustScale;
    private MJRadioButton fit;
    private MJLabel pageWidth, pageHeight, normalSize;
    /**
     * Lower bounds and steps for the spinner models. With a floor of 1, the arrows can reach
     * neither a 0% scale nor zero pages.
     */
    private long MIN_PAGE = 1;
    private long MIN_SCALE = 1;
    private long DEFAULT_SCALE_STEP = 1;
    private long DEFAULT_PAGE_STEP = 1;
    
    protected static final int INDENTATION_SPACE = 10;	
    
    public DiagramOptionsTab(DiagramPrintPreferences printPreferences){
        this.printPreferences = printPreferences;
        layoutPanel();
    }
    
    protected void layoutPanel() { 	
		setLayout(new BorderLayout());
		// A two-row GridLayout gives the common options and the scale group equal heights.
		MJPanel p = new MJPanel(new GridLayout(2,1,0,0));
		p.add(getDiagramCommonPanel());
		p.add(layoutScalePanel());
		add(p,BorderLayout.NORTH);
    }
    
    protected MJPanel getDiagramCommonPanel(){
		// Three equal rows: the label, the combo box, then the check box.
		MJPanel p = new MJPanel(new GridLayout(3,1,0,0));
		p.setBorder(BorderFactory.createEmptyBorder(4,2,4,2));
		diagramsToPrint = new MJComboBox(DiagramPrintPreferences.DIAGRAMS_TO_PRINT);
		diagramsToPrint.setName("DiagramOptionsTab_DiagramsToPrint_ComboBox");
		// Shows the stored choice only when it equals one of the DIAGRAMS_TO_PRINT strings.
		diagramsToPrint.setSelectedItem(printPreferences.getDiagramsToPrint());
		printFrame = new MJCheckBox("Print frame around the diagram", printPreferences.isPrintFrameEnabled());
		printFrame.setBorder(BorderFactory.createEmptyBorder(4,0,0,0));
		printFrame.setFocusPainted(false);
		printFrame.setName("DiagramOptionsTab_PrintFrame_CheckBox");
		MJLabel label = new MJLabel("Diagrams to Print:");
		label.setBorder(BorderFactory.createEmptyBorder(0,2,0,0));
		p.add(label);
		p.add(diagramsToPrint);
		p.add(printFrame);
		return p;
    }
    /**
     * Builds the titled scale panel with the adjust-to and fit-to options.
     *
     */
    private MJPanel layoutScalePanel(){
        scaleSpinner = new MJSpinner();
        pageWidthSpinner = new MJSpinner();
        pageHeightSpinner = new MJSpinner();
        // Both buttons start from the same flag, one of them negated, so exactly one starts
        // selected; the ButtonGroup keeps it that way afterwards.
        adjustScale = new MJRadioButton("Adjust diagram to: ", printPreferences.isScaleInPercent());	       
        fit = new MJRadioButton("Fit diagram to: ", !printPreferences.isScaleInPercent());	       
        ButtonGroup group = new ButtonGroup();
        group.add(adjustScale);
        group.add(fit);
        
        scaleSpinner.setName("DiagramOptionsTab_Scale_Spinner");
        pageWidthSpinner.setName("DiagramOptionsTab_PageWidth_Spinner");
        pageHeightSpinner.setName("DiagramOptionsTab_PageHeight_Spinner");
        adjustScale.setName("DiagramOptionsTab_Adjust_To_Radio_Button");
        fit.setName("DiagramOptionsTab_Fit_To_RadioButton");
        
        // add listeners.
        adjustScale.addActionListener(this);
        fit.addActionListener(this);
        
        // Fixes the width at 50 while keeping the natural height. The other two spinners copy this
        // size so the rows line up.
        scaleSpinner.setPreferredSize(new Dimension(50, scaleSpinner.getPreferredSize().height));
        pageWidthSpinner.setPreferredSize(scaleSpinner.getPreferredSize());
        pageHeightSpinner.setPreferredSize(scaleSpinner.getPreferredSize());
        
        MJPanel spinners = new MJPanel(new GridLayout(2, 1,0, 2));

        // First Panel to add - Adjust to panel
        MJPanel p1 = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0,0));
        p1.add(adjustScale);
        p1.add(scaleSpinner);
        
        normalSize = new MJLabel("% normal size");
        normalSize.setBorder(BorderFactory.createEmptyBorder(0,4,0,4));
        p1.add(normalSize);
        p1.setBorder(BorderFactory.createEmptyBorder(4,0,0,4));
        spinners.add(p1);
        
        // Second panel to add - Fit to panel
        MJPanel p2 = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0,0));
        p2.add(fit);
        p2.add(pageWidthSpinner);
        
        pageWidth = new MJLabel("page(s) wide by");
        pageWidth.setBorder(BorderFactory.createEmptyBorder(0,4,0,4));        
        p2.add(pageWidth);
        p2.add(pageHeightSpinner);
                
        pageHeight = new MJLabel("tall");
        pageHeight.setBorder(BorderFactory.createEmptyBorder(0,4,0,4));        
        p2.add(pageHeight);
        p2.setBorder(BorderFactory.createEmptyBorder(4,0,0,4));
       	
        spinners.add(p2);
        
        // Configured after the labels exist because each spinner's text field borrows the label
        // font.
        configureSpinner(scaleSpinner, normalSize.getFont(), printPreferences.getScalePercent(), MIN_SCALE, DEFAULT_SCALE_STEP);
        configureSpinner(pageWidthSpinner, normalSize.getFont(), printPreferences.getPagesWidth(), MIN_PAGE, DEFAULT_PAGE_STEP);
        configureSpinner(pageHeightSpinner, normalSize.getFont(), printPreferences.getPagesHeight(), MIN_PAGE, DEFAULT_PAGE_STEP);
        // Sets the initial enabled state to match the radio selection made above, since the
        // listeners react only to later clicks.
        enableComponents(!printPreferences.isScaleInPercent());        
        
		MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		panel.setBorder(BorderFactory.createCompoundBorder(BDEUtil.createLoweredTitledBorder("Scale"), BorderFactory.createEmptyBorder(4,4,4,4)));
		panel.add(spinners);
        
        MJPanel main = new MJPanel(new BorderLayout(0,0));
        main.add(panel, BorderLayout.NORTH);
        return main;
    }
    
    private void configureSpinner(MJSpinner spinner, Font f, long initialValue, long minValue, long stepValue){
        // A null maximum leaves the model unbounded above. Using Long for every argument keeps the
        // model's values Long, which savePrintPreferencesInObject casts to.
        SpinnerNumberModel model = new SpinnerNumberModel(new Long(initialValue), new Long(minValue), null, new Long(stepValue));
        spinner.setModel(model);
        // The cast relies on the spinner's editor being a JSpinner.NumberEditor, as it is for a
        // number model. Its text field gets the font and the Enter-key check.
        JFormattedTextField ftf = ((JSpinner.NumberEditor)spinner.getEditor()).getTextField();
        ftf.setFont(f); 
        ftf.addKeyListener(new SpinnerAction());
    }
    
    public void saveSpinnerValue(MJSpinner spinner) {
        // commitEdit moves typed but uncommitted text into the model. If the text does not parse,
        // the exception is dropped and the spinner keeps its last valid value, which is then what
        // gets saved.
        try{
            spinner.commitEdit();
        }catch(ParseException pe){
            //do nothing
        }        
    }
    
    public void savePrintPreferencesInObject(){
            printPreferences.setDiagramsToPrint((String) diagramsToPrint.getSelectedItem());
            printPreferences.setPrintFrame(printFrame.isSelected());            
            // Only the adjust button's state is stored, and fit mode is its negation. All three
            // spinner values are saved whichever mode is active.
            printPreferences.setScaleInPercent(adjustScale.isSelected());     
            saveSpinnerValue(scaleSpinner);
            saveSpinnerValue(pageWidthSpinner);         
            saveSpinnerValue(pageHeightSpinner);
            printPreferences.setScalePercent(((Long)(scaleSpinner.getValue())).longValue());            
            printPreferences.setPagesWidth(((Long)(pageWidthSpinner.getValue())).longValue());
            printPreferences.setPagesHeight(((Long)(pageHeightSpinner.getValue())).longValue());
    }     
    
    public void loadPrintPreferencesFromObject(){
             diagramsToPrint.setSelectedItem(printPreferences.getDiagramsToPrint());
             printFrame.setSelected(printPreferences.isPrintFrameEnabled());            
             adjustScale.setSelected(printPreferences.isScaleInPercent());        
             // Both buttons and the enabled state are set here because setSelected fires no
             // ActionEvent, so actionPerformed would not update the enabled state.
             fit.setSelected(!printPreferences.isScaleInPercent());
             enableComponents(!printPreferences.isScaleInPercent());
             // Values are wrapped as Long to match the model's value type.
             scaleSpinner.setValue(new Long(printPreferences.getScalePercent()));
             pageWidthSpinner.setValue(new Long(printPreferences.getPagesWidth()));
             pageHeightSpinner.setValue(new Long(printPreferences.getPagesHeight()));
    }     
    
    public void actionPerformed(ActionEvent e) {
        MJRadioButton radio = (MJRadioButton) e.getSource();
        
        // Any source other than fit is treated as the adjust button.
        if (radio == fit){
             // enable fit specific components and 
             // disable adjust specific components 
             enableComponents(true);
        } else {
            // disable fit specific components and 
            // enable adjust specific components 
            enableComponents(false);
        }
    }        

    /**
     * Passing true enables the two page-count spinners and their labels and disables the percent
     * spinner and its label. Passing false does the reverse, so the two groups are never enabled
     * together.
     */
    public void enableComponents(boolean isFitSelected){
        pageWidthSpinner.setEnabled(isFitSelected);
        pageHeightSpinner.setEnabled(isFitSelected);
        pageWidth.setEnabled(isFitSelected);
        pageHeight.setEnabled(isFitSelected);

        scaleSpinner.setEnabled(!isFitSelected);
        normalSize.setEnabled(!isFitSelected);        
    }
      
       
    
    /**
     * Handles Enter in a spinner's text field. The text is accepted only as a whole number of at
     * least 1; otherwise the last committed value is restored. For example, typing 0 or abc and
     * pressing Enter shows the previous value again, while 3 becomes the value Long 3.
     */
    class SpinnerAction extends KeyAdapter {
        
        public void keyTyped(KeyEvent ke){
            JFormattedTextField ftf = (JFormattedTextField)ke.getSource();
            
            if (ke.getKeyChar() == '\n')
            {
                String text = ftf.getText();
                try
                {
                    long l = Long.parseLong(text);
                    // Values below 1 take the same path as unparseable text, in line with the
                    // spinner minimum of 1.
                    if (l < 1) {
                        throw new NumberFormatException();
                    }
                    ftf.setValue (new  Long(l));
                }
                catch (NumberFormatException e)
                {
                    // reset the value to be the most recent valid value.
                    ftf.setText(ftf.getValue().toString());
                } 
            }            
        }        
    }
}
