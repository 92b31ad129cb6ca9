/*
 * A panel for editing paper type, paper width and height, and paper units, kept in step with a
 * shared PrintExportSettings in both directions. User edits reach stateChanged or actionPerformed,
 * which pass them to the on* handlers; those write to the settings with this panel as the source.
 * Changes made to the settings come back through propertyChange to the set* updaters. The updaters
 * detach this panel's listeners while they change a widget, so a change made in code does not echo
 * back into the settings.
 */
package com.mathworks.page.export;

import com.mathworks.hg.peer.UnitPos;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is its own listener for spinner changes, combo actions and settings property changes.
 * Each callback dispatches by comparing the event source against the fields below.
 */
public class PreviewTabPaper extends MJPanel implements ChangeListener, ActionListener, PropertyChangeListener
{
    /**
     * This settings object is both the target of user edits and the source of the property events
     * this panel reacts to.
     */
    private PrintExportSettings fPrintSettings;
    
    private MJComboBox fComboPaperType;
    private MJSpinner  fTextPaperWidth;
    private MJSpinner  fTextPaperHeight;
    private MJComboBox fComboUnits;
    
    
    public PreviewTabPaper(PrintExportSettings printSettings)
    {
        fPrintSettings = printSettings;
        // The listener is registered before createUI runs, so the widget fields are assigned only
        // once the UI is built.
        fPrintSettings.addPropertyChangeListener(this);
        
        // Creates the UI on the EDT
        if (!SwingUtilities.isEventDispatchThread())
        {
            Runnable runnable = new Runnable()
            {
                public void run()
                {
                    createUI();
                }                    
            };
            
            // Off the event thread, createUI is wrapped and queued through
            // SynchronousInvokeUtility, so the widgets are still constructed on the Swing thread.
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(runnable));
        }
        else
        {
            createUI();
        }
        
    }
    
    private void createUI()
    {
        setLayout(new GridBagLayout());

        MJPanel paperTypePanel = new MJPanel();
        paperTypePanel.setLayout(new GridBagLayout());
        paperTypePanel.setBorder(new TitledBorder(PrintExportPanel.sResHandle.getString("groupbox.paperType")));        
        this.add(paperTypePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                                           GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                           new Insets(18, 6, 3, 6), 0, 0)); 
        
        MJLabel labelPaperType = new MJLabel(PrintExportPanel.sResHandle.getString("label.papersize"));
        fComboPaperType = new MJComboBox();
        for (int i = 0; i < PrintExportSettings.MATLAB_PAPER_TYPES.length; i++)
        {
            fComboPaperType.addItem(PrintExportSettings.MATLAB_PAPER_TYPES[i]);
        }                 
        fComboPaperType.addActionListener(this);
        paperTypePanel.add(labelPaperType, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 3), 0, 0));
        paperTypePanel.add(fComboPaperType, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 0, 3), 0, 0));

        MJLabel labelPaperWidth = new MJLabel(PrintExportPanel.sResHandle.getString("spin.width"));
        MJLabel labelPaperHeight = new MJLabel(PrintExportPanel.sResHandle.getString("spin.height"));
        MJLabel labelPaperUnits = new MJLabel(PrintExportPanel.sResHandle.getString("label.units"));
        
        // Both spinners start at 0.0 and step by 0.5, within Integer bounds; the real size arrives
        // later through setPaperSize. For example, 8.5 followed by one up-arrow press becomes 9.0.
        fTextPaperWidth = new MJSpinner(new SpinnerNumberModel(0.0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0.5));
        fTextPaperHeight = new MJSpinner(new SpinnerNumberModel(0.0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0.5));
        // The pattern shows two decimals, so 8.5 is displayed as 8.50.
        fTextPaperWidth.setEditor(new JSpinner.NumberEditor(fTextPaperWidth, "###0.00"));
        fTextPaperHeight.setEditor(new JSpinner.NumberEditor(fTextPaperHeight, "###0.00"));
        
        fComboUnits = new MJComboBox();
        for (int i = 0; i < PrintExportSettings.MATLAB_PAPER_UNITS.length; i++)
        {
            fComboUnits.addItem(PrintExportSettings.MATLAB_PAPER_UNITS[i]);
        }
        // The initial units are selected before the action listener is attached below, so this
        // preselection does not write to the settings.
        fComboUnits.setSelectedItem(UnitPos.unitsToString(0));           

        // Add a change listener to the values
        fTextPaperWidth.addChangeListener(this);
        fTextPaperHeight.addChangeListener(this);
        fComboUnits.addActionListener(this);

        // Fix the preferred width of the edit fields and the units combo.
        Dimension prefSize = fTextPaperWidth.getPreferredSize();
        // Only the width is forced to 60, and the height is kept from the spinner's own preferred
        // size. The same Dimension instance is handed to all three components.
        prefSize.width = 60;
        fTextPaperWidth.setPreferredSize(prefSize);
        fTextPaperHeight.setPreferredSize(prefSize);  
        fComboUnits.setPreferredSize(prefSize);  

        paperTypePanel.add(labelPaperWidth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 3), 0, 0));
        paperTypePanel.add(labelPaperHeight, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 3), 0, 0));
        paperTypePanel.add(labelPaperUnits, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 3), 0, 0));
        paperTypePanel.add(fTextPaperWidth, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 0, 3), 0, 0));
        paperTypePanel.add(fTextPaperHeight, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, 
                GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 0, 3), 0, 0));
        // A weighty of 1.0 on this row gives it the panel's spare vertical space.
        paperTypePanel.add(fComboUnits, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0, 
                GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));
        
        // Add in a filler panel...
        this.add(new MJPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        
        // Stable component names let these widgets be found by getName.
        fComboPaperType.setName("Combo_PaperType");
        fTextPaperWidth.setName("Spinner_PaperWidth");
        fTextPaperHeight.setName("Spinner_PaperHeight");
        fComboUnits.setName("Combo_PaperUnits");
    }

    
    /**
     * Both spinners go to one handler because the size is always sent to the settings as a width
     * and height pair.
     */
    public void stateChanged(ChangeEvent stateChangeEvent)
    {
        Object source = stateChangeEvent.getSource();
        
        if (source.equals(fTextPaperWidth))
        {
            onPaperSizeChanged();
        }
        else if (source.equals(fTextPaperHeight))
        {
            onPaperSizeChanged();
        }
    }

    
    public void actionPerformed(ActionEvent actionEvent)
    {
        Object source = actionEvent.getSource();
        
        if (source.equals(fComboPaperType))
        {
            onPaperTypeChanged();
        }
        else if (source.equals(fComboUnits))
        {
            onUnitsChanged();
        }        
    }


    /**
     * Events from any other source are ignored. The casts assume that PaperType and PaperUnits
     * carry a String and that PaperSize carries a double array.
     */
    public void propertyChange(PropertyChangeEvent propertyChangeEvent)
    {
        String eventType = propertyChangeEvent.getPropertyName();
        Object newValue = propertyChangeEvent.getNewValue();
        
        if (propertyChangeEvent.getSource() != fPrintSettings)
        {
            return;
        }
        
        if (eventType.equals("PaperType"))
        {
            setPaperType((String) newValue);
        }
        else if (eventType.equals("PaperSize"))
        {
            setPaperSize((double[]) newValue);
        }
        else if (eventType.equals("PaperUnits"))
        {
            setUnits((String) newValue);
        }
    }
    
    
    
    // Event Handlers
    private void onPaperTypeChanged()
    {
        // The selected item is sent with this panel as the originator.
        String paperType = (String) fComboPaperType.getSelectedItem();
        fPrintSettings.setPaperType(this, paperType);   
        
        // Choosing any standard type drops the "<custom>" entry. As a result, it stays in the list
        // only while the settings report a custom type.
        if (!"<custom>".equals(paperType))
        {
            fComboPaperType.removeItem("<custom>");
        }
    
    }

    private void onPaperSizeChanged()
    {
        // The pair is built as width then height; for example, width 8.5 and height 11 give {8.5,
        // 11.0}.
        double paperSize[] = new double[2];
        paperSize[0] = ((Number) fTextPaperWidth.getValue()).doubleValue();
        paperSize[1] = ((Number) fTextPaperHeight.getValue()).doubleValue();
        
        fPrintSettings.setPaperSize(this, paperSize);
    }

    private void onUnitsChanged()
    {
        String units = (String) fComboUnits.getSelectedItem();
        fPrintSettings.setUnits(this, units);    
    }
    
    
    // Property Updaters
    private void setPaperType(String paperType)
    {
        // The listener is removed so that adding, removing or selecting items here does not fire
        // onPaperTypeChanged and send the value straight back to the settings.
        fComboPaperType.removeActionListener(this);
        
        if (paperType.equals("<custom>"))
        {
            int itemCount = fComboPaperType.getItemCount();
            // "<custom>" is always kept as the last item, so checking only the last entry is
            // enough to avoid adding it twice.
            if (!fComboPaperType.getItemAt(itemCount-1).equals("<custom>"))
            {
                fComboPaperType.addItem("<custom>");
            }
        }
        else // Remove when not custom.
        {
            fComboPaperType.removeItem("<custom>");
        }
        
        // The action listener is re-attached only after the selection has been set, so this update
        // raises no action event.
        fComboPaperType.setSelectedItem(paperType);   
        fComboPaperType.addActionListener(this);
    }

    private void setPaperSize(double paperSize[])
    {
        // The spinners are detached before setValue, because otherwise each setValue would call
        // onPaperSizeChanged and push a half-updated pair, the new width with the old height.
        fTextPaperWidth.removeChangeListener(this);
        fTextPaperHeight.removeChangeListener(this);
        
        // The values are boxed as Double to match the SpinnerNumberModel's number type.
        fTextPaperWidth.setValue(new Double(paperSize[0]));
        fTextPaperHeight.setValue(new Double(paperSize[1]));

        fTextPaperWidth.addChangeListener(this);
        fTextPaperHeight.addChangeListener(this);        
    }
    
    private void setUnits(String units)
    {
        // Detaching the listener keeps this selection from calling onUnitsChanged and writing the
        // same units back to the settings.
        fComboUnits.removeActionListener(this);
        fComboUnits.setSelectedItem(units);    
        fComboUnits.addActionListener(this);        
    }
}
