package com.mathworks.widgets;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.widgets.fonts.FontPicker;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;

/**
 * The <code>DesktopFontPicker</code> provides a <code>FontPicker</code> together
 * with radio buttons to choose between the desktop font and a custom font.
 */
public class DesktopFontPicker extends MJPanel
{
    private static final String RES ="com.mathworks.widgets.resources.RES_DTFontPicker";//$NON-NLS$
    /**
     * Shared by all instances and loaded on the first getResource call.
     */
    private static ResourceBundle sBundle = null;

    private MJRadioButton fDesktopRB;
    private MJRadioButton fCustomRB;
    private FontPicker fPicker;

    /**
     * Constructs a new <code>DesktopFontPicker</code> component.
     * @param useDesktopFont whether the desktop font radio button is initially selected
     * @param desktopFont font to initially display in the <code>FontPicker</code>
     */
    public DesktopFontPicker(boolean useDesktopFont, Font desktopFont)
    {
        this.setLayout(new BorderLayout(0,6));

        ButtonGroup group = new ButtonGroup();

        fPicker = new FontPicker(desktopFont, true);
        fDesktopRB = new MJRadioButton(getResource("rb.UseDesktopFont"), useDesktopFont);//$NON-NLS-1$
        group.add(fDesktopRB);
        fDesktopRB.setName("DesktopFontRB");//$NON-NLS-1$
        fCustomRB = new MJRadioButton(getResource("rb.UseCustomFont"), !useDesktopFont);//$NON-NLS-1$
        group.add(fCustomRB);
        fCustomRB.setName("CustomFontRB");//$NON-NLS-1$
        MJPanel radios = new MJPanel( new MGridLayout(0,1,0,4, 65536) );

        this.add(fPicker, BorderLayout.CENTER);
        radios.add(fDesktopRB);
        radios.add(fCustomRB);
        this.add(radios, BorderLayout.NORTH);

        Handler h = new Handler();
        // Both buttons share one listener. A switch fires a deselect and a select, so
        // updateControls may run twice. This is harmless because it only reads the current
        // selection.
        fDesktopRB.addItemListener(h);
        fCustomRB.addItemListener(h);
        // Sync the picker's enabled state with the initial radio selection.
        updateControls();
    }

    /**
     * Enable or disable this component.
     * @param enabled the enabled state of the component
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        fDesktopRB.setEnabled(enabled);
        fCustomRB.setEnabled(enabled);
        // When enabling, the picker is enabled only if the custom font button is selected. When
        // disabling, it is disabled regardless of selection.
        if (enabled) {
            updateControls();
        } else {
            fPicker.setEnabled(enabled);
        }
    }

    /**
     * @return The text of the label for using the desktop font.
     */
    public String getUseDesktopFontLabel()
    {
        return new String( fDesktopRB.getText() );
    }

    /**
     * Sets the text of the label for using the desktop font.
     * @param label The new label.  If the new label is null or a zero length
     * string, then it is ignored.
     */
    public void setUseDesktopFontLabel( String label )
    {
        if(label == null || label.length() < 1)
            return;

        fDesktopRB.setText(label);
    }

    /**
     * @return Whether the desktop font radio button is selected
     */
    public boolean getUseDesktopFont()
    {
        return fDesktopRB.isSelected();
    }

    /**
     * @return The font selected in the <code>FontPicker</code>
     */
    public Font getSelectedFont()
    {
        return fPicker.getSelectedFont();
    }

    /**
     * Updates the state of the FontPicker control based on the RadioButtons.
     */
    private void updateControls()
    {
        // The picker is editable only while the custom font button is selected.
        fPicker.setEnabled(!fDesktopRB.isSelected());
    }

    private class Handler implements ItemListener
    {
        public void itemStateChanged( ItemEvent e )
        {
            updateControls();
        }
    }

    /**
     * getString throws MissingResourceException for a key that is not in the bundle.
     */
    private static final String getResource( String key )
    {
        String str = null;
        if(sBundle == null)
            sBundle = ResourceBundle.getBundle(RES);
        if(sBundle != null)
            str = sBundle.getString(key);
        return str;
    }
}
