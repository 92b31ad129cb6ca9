package com.mathworks.toolbox.distcomp.admincenter.guiutilities;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import javax.swing.ImageIcon;

/**
 * Help button that, when clicked, shows the environment-standard help dialog at
 * the specified topic.
 * 
 * 
 */
public class ACHelpButton extends MJButton {
    
    /**
     * Constructor
     * @param aShortcut help topic shortcut (e.g. "jmd_ABC")
     */
    public ACHelpButton(final String aShortcut) {
        // Defaults to the text label rather than the icon.
        this(aShortcut, false);
    }

    /**
     * Constructor
     * @param aShortcut help topic shortcut (e.g. "jmd_ABC")
     * @param useIcon flag that is <tt>true</tt> if the button should use a question
     *                mark icon instead of the text 'Help'
     */
    public ACHelpButton(final String aShortcut, final boolean useIcon) {
        
        // Use the text "Help"
        if (!useIcon) {
            setText(ResourceStatics.sRes.getString("services.dialog.help"));
        // Use the question mark icon
        } else {
        
            // Use one of the icons built into matlab for the help icon
            setIcon(CommonIcon.HELP.getIcon());
            
            // Create a pressed icon to look darker when the user clicks on it, as usual
            final ImageIcon normalIcon = CommonIcon.HELP.getIcon();
            // The icon is drawn into an ARGB copy so it can be filtered without altering the
            // shared icon.
            final BufferedImage pressedImage =
                    new BufferedImage(normalIcon.getIconWidth(), normalIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            final Graphics aGraphics = pressedImage.getGraphics();
            aGraphics.drawImage(normalIcon.getImage(), 0, 0, null);
            aGraphics.dispose();
            
            // A single factor 0.5 with offset 0 halves each colour component, leaving alpha as is.
            // For example, 200 becomes 100, which darkens the pressed look.
            final RescaleOp pressedAttrs = new RescaleOp(0.5f, 0f, null);
            pressedAttrs.filter(pressedImage, pressedImage);
            
            // Remove border and background
            setBorderPainted(false);
            setContentAreaFilled(false);
            setBorder(null);

            // Set the pressed icon
            setPressedIcon(new ImageIcon(pressedImage));
        }

        
        this.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent aWindowEvent) {
                    // The button itself is passed, so the help dialog is owned by the button's
                    // window.
                    ACHelpBrowser.browseToShortcut(ACHelpButton.this, aShortcut);
                }
            });
        
        setName("acHelpButton");
    }

}
