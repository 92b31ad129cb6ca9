/*
 * Builds the paper tab of a page-setup dialog: a paper type list, width and height spinners, a
 * units list, and portrait, landscape and rotated radio buttons beside an orientation image panel,
 * all bound to a shared PagePrintSettings. User edits go through stateChanged or actionPerformed
 * to the on...Changed methods, which push the new value into the settings along with this panel.
 * Settings changes come back through propertyChange to the set... methods, which update the
 * controls with this panel's listener detached, so the update is not sent back as a user edit. The
 * type list starts empty and is filled by a "PaperNames" event; a "<custom>" entry is present only
 * while a custom type is current.
 */
package com.mathworks.page.export.pagesetup;

import com.mathworks.hg.peer.UnitPos;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.page.export.print.PagePrintSettings;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PSTabPaper extends MJPanel
                       implements ChangeListener,
                                  ActionListener, 
                                  PropertyChangeListener
{
    private PagePrintSettings fPrintSettings;
    
    /**
     * Empty after createUI; entries arrive only through the "PaperNames" property event.
     */
    private MJComboBox fComboPaperType;
    private MJSpinner fTextPaperWidth;
    private MJSpinner fTextPaperHeight;
    private MJComboBox fComboUnits;
    
    private MJRadioButton fRadBtnPortrait;
    private MJRadioButton fRadBtnLandscape;
    private MJRadioButton fRadBtnRotated;

    /**
     * Built from the same settings object; setPaperOrientation repaints it after each orientation
     * change.
     */
    private PSOrientImagePanel fPnlOrientImage;
    
    
    public PSTabPaper(PagePrintSettings settings) 
    {
        super();
        
        this.fPrintSettings = settings;
        fPrintSettings.addPropertyChangeListener(this);
        
        createUI();
    }

    
    private void createUI() {
        // Create top level layout.
        this.setLayout(new BorderLayout());
        
        MJPanel pnlMain = new MJPanel();
        this.add(pnlMain, BorderLayout.CENTER);
        pnlMain.setLayout(new GridBagLayout());

        MJLabel lblType = new MJLabel(PageSetupDialog.sResHandle.getString("label.papersize"));
        fComboPaperType = new MJComboBox();
        fComboPaperType.addActionListener(this);
        // Grid layout: column 0 holds labels and column 1 the controls; rows 1 to 3 are width,
        // height and units, row 4 is the orientation box spanning three columns, and row 5 is a
        // filler that absorbs leftover space.
        pnlMain.add(lblType, new GridBagConstraints(
            0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(18, 6, 3, 3), 0, 0));
        pnlMain.add(fComboPaperType, new GridBagConstraints(
            1, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(18, 3, 3, 6), 0, 0));


        MJLabel lblWidth = new MJLabel(PageSetupDialog.sResHandle.getString("spin.width"));
        MJLabel lblHeight = new MJLabel(PageSetupDialog.sResHandle.getString("spin.height"));
        MJLabel lblUnits = new MJLabel(PageSetupDialog.sResHandle.getString("label.units"));
        
        // Values start at 0.0, bounded by the int range widened to double, and step by 0.5: an
        // arrow click on 8.5 gives 9.0.
        fTextPaperWidth = new MJSpinner(new SpinnerNumberModel(0.0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0.5));
        fTextPaperHeight = new MJSpinner(new SpinnerNumberModel(0.0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0.5));

        // The "###0.00" pattern always shows two decimals, so 8.5 appears as 8.50 and 1234.5 as
        // 1234.50.
        fTextPaperWidth.setEditor(new JSpinner.NumberEditor(fTextPaperWidth, "###0.00"));
        fTextPaperHeight.setEditor(new JSpinner.NumberEditor(fTextPaperHeight, "###0.00"));

        
        fComboUnits = new MJComboBox();
        for (int i=0;i<UnitPos.UNITS.length;++i) {
            fComboUnits.addItem(UnitPos.UNITS[i]);
        }
        // The selection is made before the action listener is added, so this default is not
        // written to the settings.
        fComboUnits.setSelectedItem(UnitPos.unitsToString(0));
            
        fTextPaperWidth.addChangeListener(this);
        fTextPaperHeight.addChangeListener(this);
        fComboUnits.addActionListener(this);

        // Keeps the spinner's preferred height but forces a 60-pixel width onto both spinners and
        // the units list so the three line up.
        final Dimension dim = fTextPaperWidth.getPreferredSize();
        dim.width = 60;
        fTextPaperWidth.setPreferredSize(dim);
        fTextPaperHeight.setPreferredSize(dim);
        fComboUnits.setPreferredSize(dim);
        
        pnlMain.add(lblWidth, new GridBagConstraints(
            0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, 
            GridBagConstraints.NONE, new Insets(3, 6, 3, 3), 0, 0));
        pnlMain.add(lblHeight, new GridBagConstraints(
            0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, 
            GridBagConstraints.NONE, new Insets(3, 6, 3, 3), 0, 0));
        pnlMain.add(lblUnits, new GridBagConstraints(
            0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, 
            GridBagConstraints.NONE, new Insets(3, 6, 6, 3), 0, 0));

        pnlMain.add(fTextPaperWidth, new GridBagConstraints(
            1, 1, 1, 1, 1.0, 0, GridBagConstraints.NORTHEAST, 
            GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 6), 0, 0));
        pnlMain.add(fTextPaperHeight, new GridBagConstraints(
            1, 2, 1, 1, 1.0, 0, GridBagConstraints.NORTHEAST, 
            GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 6), 0, 0));
        pnlMain.add(fComboUnits, new GridBagConstraints(
            1, 3, 1, 1, 0, 1.0, GridBagConstraints.NORTHEAST, 
            GridBagConstraints.HORIZONTAL, new Insets(3, 3, 6, 6), 0, 0));
        

        // Create orientation group box
        MJPanel pnlOrient = new MJPanel();
        pnlOrient.setBorder(new TitledBorder(
                                PageSetupDialog.sResHandle.getString("groupbox.orientation")));
        pnlMain.add(pnlOrient, new GridBagConstraints(
            0, 4, 3, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
        pnlOrient.setLayout(new BorderLayout());

        // Inside left side of the orient group box
        MJPanel pnlRadios = new MJPanel();
        pnlOrient.add(pnlRadios, BorderLayout.WEST);
        pnlRadios.setLayout(new VertFlowLayout(3));

        // Create radio buttons
        fRadBtnPortrait = new MJRadioButton(
            PageSetupDialog.sResHandle.getString("checkbox.por"));
        fRadBtnLandscape = new MJRadioButton(
            PageSetupDialog.sResHandle.getString("checkbox.lan"));
        fRadBtnRotated = new MJRadioButton(
            PageSetupDialog.sResHandle.getString("checkbox.rot"));

        // Set up listeners
        fRadBtnPortrait.addActionListener(this);
        fRadBtnLandscape.addActionListener(this);
        fRadBtnRotated.addActionListener(this);

        // Add buttons to button group
        ButtonGroup bG = new ButtonGroup();
        bG.add(fRadBtnPortrait);
        bG.add(fRadBtnLandscape);
        bG.add(fRadBtnRotated);

        pnlRadios.add(fRadBtnPortrait);
        pnlRadios.add(fRadBtnLandscape);
        pnlRadios.add(fRadBtnRotated);

        // Add orientation image panel to center of orientation group box.
        fPnlOrientImage = new PSOrientImagePanel(fPrintSettings);
        pnlOrient.add(fPnlOrientImage, BorderLayout.CENTER);
        
        // Add filler panel at bottom.
        pnlMain.add(new MJPanel(), new GridBagConstraints(
            0, 5, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Fixed component names let these controls be found by name.
        fComboPaperType.setName("Combo_PaperType");
        fTextPaperWidth.setName("Spinner_PaperWidth");
        fTextPaperHeight.setName("Spinner_PaperHeight");
        fComboUnits.setName("Combo_PaperUnits");
        fRadBtnPortrait.setName("RadBtn_OrientPortrait");
        fRadBtnLandscape.setName("RadBtn_OrientLandscape");
        fRadBtnRotated.setName("RadBtn_OrientRotated");

    }    
    

    
    public void stateChanged(ChangeEvent event) {
        Object source = event.getSource();

        // Both spinners lead to the same handler, which always sends width and height together.
        if (source.equals(fTextPaperWidth)) {
            onPaperSizeChanged();
        } else if (source.equals(fTextPaperHeight)) {
            onPaperSizeChanged();
        }
    }

    
    public void actionPerformed(final ActionEvent event) {
        Object source = event.getSource();

        if (source.equals(fComboPaperType)) {
            onPaperTypeChanged();
        }
        else if (source.equals(fComboUnits)) {
            onUnitsChanged();
        }
        else if (source.equals(fRadBtnPortrait)) {
            onPaperOrientationChanged();
        } else if (source.equals(fRadBtnLandscape)) {
            onPaperOrientationChanged();
        } else if (source.equals(fRadBtnRotated)) {
            onPaperOrientationChanged();
        }
    }

    

    public void propertyChange(PropertyChangeEvent event) {
        String property = event.getPropertyName();
        Object value = event.getNewValue();

        // Property events whose source is not the settings object are dropped before any control
        // is touched.
        if (event.getSource() != fPrintSettings) {
            return;
        }
        // Each property carries a different value type: a String for type, units and orientation,
        // a two-element double array (width, height) for size, and a String array for names.
        if (property.equals("PaperType")) {
            setPaperType((String) value);
        } else if (property.equals("PaperSize")) {
            setPaperSize((double[])value);
        } else if (property.equals("PaperUnits")) {
            setUnits((String)value);
        }
        else if (property.equals("PaperOrientation")) {    
            setPaperOrientation((String)value);
        }
        else if (property.equals("PaperNames")) {    
            String[] names = (String[]) value;

            // Detaching the listener matters because adding the first item to an empty JComboBox
            // selects it and fires an action event, which would otherwise be sent to the settings
            // as a user pick. Names are appended to the current list, so a second such event adds
            // them again.
            fComboPaperType.removeActionListener(this);
            for (int i=0;i<names.length;++i) {
                (fComboPaperType).addItem((names[i]));
            }
            fComboPaperType.addActionListener(this);

            return;
        }
    }


    private void onPaperTypeChanged() {
        String name = (String)fComboPaperType.getSelectedItem();
        // The chosen name goes to the settings first; removing "<custom>" afterward drops that
        // entry once a named type is picked, and removeItem does nothing if it is absent.
        fPrintSettings.setPaperType(this, name);

        fComboPaperType.removeItem("<custom>");
        
    }

    private void onPaperSizeChanged() {
        // Both spinners are read on every change, so editing only the width to 8.5 while the
        // height shows 11 sends {8.5, 11.0}.
        double[] dim = new double[2];
        
        dim[0] = ((Number)fTextPaperWidth.getValue()).doubleValue();
        dim[1] = ((Number)fTextPaperHeight.getValue()).doubleValue();
            
        fPrintSettings.setPaperSize(this, dim);
    }

    private void onPaperOrientationChanged() {
        // Portrait is the fallback when neither landscape nor rotated is selected.
        String value = "portrait";

        if (fRadBtnLandscape.isSelected())
        {
            value = "landscape";
        }
        else if (fRadBtnRotated.isSelected()) {
            value = "rotated";
        }
        
        // The local call repaints the orientation image at once, before the new value is handed to
        // the settings.
        setPaperOrientation(value);
        fPrintSettings.setPaperOrientation(this, value);
    }

    private void onUnitsChanged() {
        // The units are sent as the string shown in the list, one of the UnitPos.UNITS entries.
        String units = (String)fComboUnits.getSelectedItem();
        fPrintSettings.setUnits(this, units);
    }

    
    /** Selects the given paper type, keeping "<custom>" in the list only while it is selected. */
    private void setPaperType(String name) {
        // Without this detach, the add, remove and select calls below would come back through
        // actionPerformed and be sent to the settings as a user change.
        fComboPaperType.removeActionListener(this);
  
        if (name.equals("<custom>")) {
            int count = fComboPaperType.getItemCount();
            // Only the last entry is checked, since "<custom>" is always appended at the end: with
            // [A4, Letter], a custom name yields [A4, Letter, <custom>].
            Object lastObj = fComboPaperType.getItemAt(count -1);
            if (!lastObj.equals("<custom>"))
                fComboPaperType.addItem("<custom>");
        } else {
            fComboPaperType.removeItem("<custom>");
        }
        
        fComboPaperType.setSelectedItem(name);
        fComboPaperType.addActionListener(this);
    }

    private void setPaperSize(double[] dim) {
        // Listeners are removed so the programmatic values do not trigger onPaperSizeChanged;
        // otherwise setting the width first would send the new width paired with the old height.
        fTextPaperWidth.removeChangeListener(this);
        fTextPaperHeight.removeChangeListener(this);

        // The array must hold at least two values: index 0 is the width and index 1 the height.
        fTextPaperWidth.setValue(new Double(dim[0]));
        fTextPaperHeight.setValue(new Double(dim[1]));
        
        fTextPaperWidth.addChangeListener(this);
        fTextPaperHeight.addChangeListener(this);
    }

    private void setUnits(String units) {
        // Detached for the same reason as in setPaperType, so the settings' own value is not
        // echoed back.
        fComboUnits.removeActionListener(this);
        fComboUnits.setSelectedItem(units);
        fComboUnits.addActionListener(this);
    }
    
    private void setPaperOrientation(String orientation) {
        // Any string other than "landscape" or "rotated" selects portrait. setSelected fires no
        // ActionEvent, so the listeners can stay attached here.
        if (orientation.equals("landscape")) {
            fRadBtnLandscape.setSelected(true);
        } else if (orientation.equals("rotated")) {
            fRadBtnRotated.setSelected(true);
        } else {
            fRadBtnPortrait.setSelected(true);
        }
        // The image panel is repainted to show the new orientation, and invalidate marks its
        // layout for the next validation.
        fPnlOrientImage.repaint();
        fPnlOrientImage.invalidate();
    }
    
}
