/*
 * Builds one shared preferences panel with three titled groups stacked vertically: number format,
 * Enter-key motion and decimal separator. The controls start from the current preference values,
 * and AEPrefL keeps them in step when those preferences change elsewhere. Nothing is written back
 * while the user edits. Values are saved only when commitPrefsChanges(true) queues savePrefs on
 * the Swing event thread. createPrefsPanel must run before that, because commitPrefsChanges does
 * nothing while no panel exists.
 */
package com.mathworks.mde.array;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.spreadsheet.SpreadsheetPrefs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.text.MaskFormatter;

/**
 * <p>Title: ArrayEditorPrefsPanel</p>
 * <p>Description: panel containing editor preferences</p>
 */
public class ArrayEditorPrefsPanel extends MJPanel
{
    /**
     * The one panel instance; it is assigned inside the constructor and is non-null after the
     * first createPrefsPanel call.
     */
    private static ArrayEditorPrefsPanel sPrefsPanel = null;
    private FormatPrefComboBox fFormatComboBox;
    private MJCheckBox fEnterMovesCheckBox;
    private MJComboBox fEnterDirectionComboBox;
    private JFormattedTextField fDecimalSepTextField;
    /**
     * Created on the first commit and reused for every later one.
     */
    private static Runnable sCommitter;

    private ArrayEditorPrefsPanel()
	{
        ResourceBundle res = ArrayEditorResources.getBundle();

        // set up the layout
        this.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
        // A single column, so each added component takes its own row.
        this.setLayout(new MGridLayout(0, 1, 8, 8, 131072));

       // set up the format combo box
        fFormatComboBox = new FormatPrefComboBox();
        fFormatComboBox.setName("FormatComboBox");
        fFormatComboBox.getAccessibleContext().setAccessibleName(
                    res.getString("prefs.arrayformat.access"));
        fFormatComboBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);

        // set up the format panel
        MJPanel p = new MJPanel(new FlowLayout());
        p.setName("FormatPanel");
        MJLabel l = new MJLabel(res.getString("prefs.arrayformat.label"));
        p.add(l);
        p.add(fFormatComboBox);

        // set up the format border panel
        MJPanel fp = new MJPanel(new BorderLayout());
        fp.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
                    res.getString("prefs.arrayformat.border")));
        fp.add(p, BorderLayout.WEST);

        /////////////////////////////////////////////////
        //
        // Set up the "editing" preferences...
        //
        /////////////////////////////////////////////////

        fEnterMovesCheckBox = new MJCheckBox(
					res.getString("prefs.entermotion.check.box"));
        fEnterMovesCheckBox.getAccessibleContext().setAccessibleName(
					res.getString("prefs.entermotion.check.access"));
		fEnterMovesCheckBox.setName("EnterMovesCheckBox");
		fEnterMovesCheckBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);

		MJLabel enterLabel = new MJLabel(res.getString("prefs.entermotion.combo.box"));
        fEnterDirectionComboBox = new MJComboBox();
        // Item order is the stored direction index: 0 down, 1 right, 2 up, 3 left. savePrefs and
        // the listeners convert with getSelectedIndex and setSelectedIndex, so the order here must
        // match the preference's values.
        fEnterDirectionComboBox.addItem(res.getString("prefs.entermotion.combo.down"));
        fEnterDirectionComboBox.addItem(res.getString("prefs.entermotion.combo.right"));
        fEnterDirectionComboBox.addItem(res.getString("prefs.entermotion.combo.up"));
        fEnterDirectionComboBox.addItem(res.getString("prefs.entermotion.combo.left"));

        MJPanel editingPanel = new MJPanel(new MGridLayout(0, 1, 4, 6, 
					196608, new Float(0f), null));
        editingPanel.setName("EditingPanel");
        MJPanel enterSubPanel = new MJPanel(new MGridLayout(0, 2, 4, 3, 196608));
        // The left inset of 32 indents the direction row under the check box.
        enterSubPanel.setBorder(BorderFactory.createEmptyBorder(0, 32, 0, 0));
        enterSubPanel.add(enterLabel);
        enterSubPanel.add(fEnterDirectionComboBox);
        editingPanel.add(fEnterMovesCheckBox);
        editingPanel.add(enterSubPanel);

        MJPanel editingBorderPanel = new MJPanel(new BorderLayout());
        editingBorderPanel.setBorder(BorderFactory.createTitledBorder(
                    new EtchedBorder(), res.getString("prefs.entermotion.border")));
        editingBorderPanel.add(editingPanel, BorderLayout.WEST);

        /////////////////////////////////////////////////
        //
        // set up the spreadsheet preferences
        //
        /////////////////////////////////////////////////

        // set up MaskFormatter so text field can only contain one character
        try {
            // The mask "*" limits the field to exactly one character of any kind; if the formatter
            // cannot be built, the field falls back to taking free text.
            fDecimalSepTextField = new JFormattedTextField(new MaskFormatter ("*"));
        } catch (Exception e) {
            fDecimalSepTextField = new JFormattedTextField();
        }

        fDecimalSepTextField.setColumns(2);
        // The value is kept as a one-character String, which savePrefs casts back to String.
        fDecimalSepTextField.setValue(
                Character.toString(SpreadsheetPrefs.getDecimalSeparator()));
        fDecimalSepTextField.setName("DecimalSepTextField");
        fDecimalSepTextField.getAccessibleContext().setAccessibleName(
                    res.getString("prefs.decimalSep.access"));
        fFormatComboBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);

        // set up the decimal separator panel
        MJPanel decimalSepPanel = new MJPanel(new FlowLayout());
        decimalSepPanel.setName("DecimalSepPanel");
        MJLabel decimalSepLabel = new MJLabel(res.getString("prefs.decimalSep.label"));
        decimalSepPanel.add(decimalSepLabel);
        decimalSepPanel.add(fDecimalSepTextField);

        // set up the decimal separator border panel
        MJPanel decimalSepBorderPanel = new MJPanel(new BorderLayout());
        decimalSepBorderPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
                    res.getString("prefs.decimalSep.border")));
        decimalSepBorderPanel.add(decimalSepPanel, BorderLayout.WEST);

        /////////////////////////////////////////////////
        //
        // Put it together in a vertical box
        //
        /////////////////////////////////////////////////

        Box vbox = Box.createVerticalBox();
        vbox.add(fp);
        vbox.add(editingBorderPanel);
        vbox.add(decimalSepBorderPanel);
        vbox.add(Box.createVerticalGlue());

        add(vbox);
        
        sPrefsPanel = this;

        // Added before the initial setSelected so that setting the box from the preference fires
        // it when the state changes; the direction combo is also updated directly afterwards.
        fEnterMovesCheckBox.addItemListener(new CBL());
        fEnterMovesCheckBox.setSelected(ArrayEditorPrefs.isEnterCausesMotion());
        // When the preference is false, setSelected(false) on an unselected box fires no item
        // event, so the direction combo's enabled state is set directly here.
        updateEnabledStates();
        fEnterDirectionComboBox.setSelectedIndex(ArrayEditorPrefs.getEnterMotionDirection());

        // Watches the same three keys that savePrefs writes, so a change made elsewhere shows up
        // in the open panel.
        AEPrefL prefsListener = new AEPrefL();
        Prefs.addListener(prefsListener, ArrayEditorPrefs.getEnterCausesMotionKey());
        Prefs.addListener(prefsListener, ArrayEditorPrefs.getEnterMotionDirectionKey());
        Prefs.addListener(prefsListener, SpreadsheetPrefs.getDecimalSeparatorKey());
    }
    
    class CBL implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            updateEnabledStates();
        }
    }
    
    private void updateEnabledStates()
    {
        // The direction matters only while Enter moves the selection, so the combo follows the
        // check box.
        fEnterDirectionComboBox.setEnabled(fEnterMovesCheckBox.isSelected());
    }

    /**
     * Writes every control whether or not it was changed. For the decimal separator only the first
     * character is used, so a value of "," stores ','; an empty value leaves the preference as it
     * was.
     */
    private void savePrefs()
    {
        // save the prefs in the ArrayEditorPrefsPanel to the preferences.
        fFormatComboBox.savePreference();
        ArrayEditorPrefs.setEnterCausesMotion(fEnterMovesCheckBox.isSelected());
        ArrayEditorPrefs.setEnterMotionDirection(fEnterDirectionComboBox.getSelectedIndex());
        String newValue = (String)fDecimalSepTextField.getValue();
        if (newValue.length() > 0) {
            SpreadsheetPrefs.setDecimalSeparator(newValue.charAt(0));
        }
    }

    public static void commitPrefsChanges(boolean commitAll)
    {
        // A false argument, or no panel yet, makes this a no-op.
        if ((commitAll) && (sPrefsPanel != null)) {
            if (sCommitter == null) {
                sCommitter = new Committer();
            }
            // Deferred with invokeLater so that the Swing controls are read on the event thread.
            SwingUtilities.invokeLater(sCommitter);
		}
    }

    static class Committer implements Runnable
    {
        public void run()
        {
            // Relies on sPrefsPanel being non-null, which commitPrefsChanges checked before it
            // queued this.
            sPrefsPanel.savePrefs();
        }
    }
    
    public static MJPanel createPrefsPanel()
    {
        // Created on the first call; each later call returns the same panel with whatever the user
        // has entered.
        if (sPrefsPanel == null) {
            sPrefsPanel = new ArrayEditorPrefsPanel();
        }
        return sPrefsPanel;
    }
    
    class AEPrefL implements PrefListener
    {
        public void prefChanged(PrefEvent e)
        {
            // Each key is tested separately and updates only its own control. Setting the check
            // box fires CBL, which updates the direction combo's enabled state.
            if(e.getPrefKey().equals(ArrayEditorPrefs.getEnterCausesMotionKey()))
            {
                fEnterMovesCheckBox.setSelected(ArrayEditorPrefs.isEnterCausesMotion());
            }

            if(e.getPrefKey().equals(ArrayEditorPrefs.getEnterMotionDirectionKey()))
            {
                fEnterDirectionComboBox.setSelectedIndex(ArrayEditorPrefs.getEnterMotionDirection());
            }

            if(e.getPrefKey().equals(SpreadsheetPrefs.getDecimalSeparatorKey()))
            {
                // Shown in the same one-character String form that the constructor uses.
                fDecimalSepTextField.setValue(Character.toString(SpreadsheetPrefs.getDecimalSeparator()));
            }            
        }
    }
    
    
	/* Returns array of 2 Strings: the map file name and the
	 * help topic ID to display help for the Array Editor
	 * preference panel.
	 */
	public static String[] getHelpInfo()
	{
		// The first element is the help map file name and the second is the topic ID for this
		// panel.
		return new String[] {
            MLHelpServices.getMapfileName("matlab", "matlab_env"),
			"matlab_env_arrayeditor_prefs"
		};
	}
}
