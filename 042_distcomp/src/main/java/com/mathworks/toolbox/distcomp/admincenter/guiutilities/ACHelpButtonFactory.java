package com.mathworks.toolbox.distcomp.admincenter.guiutilities;

import com.jidesoft.swing.JideButton;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Factory for help buttons that open the admin center help at a given shortcut.
 */
public class ACHelpButtonFactory
{
    
    private ACHelpButtonFactory() {
        // Only the static methods are meant to be used. With assertions enabled, creating an
        // instance fails here.
        assert false : "No one should create an instance of this factory";
    }

    /**
     * Creates a help button.
     *
     * @param helpShortcut the shortcut for the button
     * @param name         the component name of the button
     * 
     * @return a help button that should be set onto a body of the adminCenter.
     */
    public static JButton createHelpButton( String helpShortcut, String name )
    {
        JButton helpButton = new JButton();
        
        helpButton.setText(ResourceStatics.sRes.getString("services.dialog.help"));
        
        // Both button variants share this setup. This one shows a text label, while the icon-only
        // variant shows just the icon.
        intialize(helpShortcut, name, helpButton);
        return helpButton;
        
    }
    
    public static JButton createIconOnlyHelpButton( String helpShortcut, String name )
    {
        JideButton helpButton = new JideButton();
        helpButton.setIcon(CommonIcon.HELP.getIcon());

        // Set the button style explicitly.
        helpButton.setButtonStyle(0);
        
        intialize(helpShortcut, name, helpButton);
        
        return helpButton;
        
    }
    
    private static void intialize(final String helpShortcut, String name, final JButton helpButton) {
        helpButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e )
            {
                // The button itself is passed in, so the help dialog is owned by the window that
                // holds the button.
                ACHelpBrowser.browseToShortcut( helpButton ,   helpShortcut );
            } } );

        helpButton.setName( name );
    }

}
