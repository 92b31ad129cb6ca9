/*
 * Builds a Swing action entirely from a resource bundle by appending fixed suffixes to a
 * caller-supplied prefix, so the prefix "open" reads "openId", "openLabel", "openImage" and so on.
 * The constructor fills the command key, description, icon, name, accelerator, selection state,
 * tooltip and a "Type" value, skipping or defaulting entries whose lookup yields null. Both
 * lookups delegate to ExplorerUtilities, and actionPerformed has an empty body, so firing the
 * action changes nothing by itself.
 */
package com.mathworks.toolbox.control.explorer;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/* DEFAULT ACTION */
public class DefaultExplorerAction
    extends MJAbstractAction
{
    private static final long serialVersionUID = 24362462L;

    /**
     * The prefix is joined to these with no separator, so "save" plus LABEL_SUFFIX gives the key
     * "saveLabel".
     */
    public static final String 
        LABEL_SUFFIX = "Label",
        ID_SUFFIX = "Id",
        IMAGE_SUFFIX = "Image",
        FLYBY_SUFFIX = "Flyby",
        SHORTCUT_SUFFIX = "Shortcut",
        STATE_SUFFIX = "State",
        TIP_SUFFIX = "Tooltip",
        TYPE_SUFFIX = "Type";

    public
    DefaultExplorerAction( String suffix, ResourceBundle b )
    {

        super();
        final String id = getString( suffix + ID_SUFFIX, b );
        // The command string joins prefix and id with a colon, e.g. prefix "save" and id "42" give
        // "save:42"; a null id becomes "save:null" through string concatenation.
        this.putValue( Action.ACTION_COMMAND_KEY, suffix + ":" + id );

        final String flyby = getString( suffix + FLYBY_SUFFIX, b );
        if( flyby != null )
        {
            this.putValue( Action.LONG_DESCRIPTION, flyby );
        }

        final String iconPath = getString( suffix+IMAGE_SUFFIX, b );
        // A common icon key is resolved through the icon enumeration; any other value is looked up
        // as a resource for this action, and no icon is set when that lookup returns null.
        if( IconEnumerationUtils.isValidCommonKey( iconPath))
        {
            setButtonOnlyIcon( IconEnumerationUtils.findCommonIcon( iconPath ) );
        }
        else
        {
            URL u = getResource( this, iconPath );
            if( u != null )
            {
                setButtonOnlyIcon( new ImageIcon( u ) );
            }
        }

        String label = getString( suffix + LABEL_SUFFIX, b );
        // Without a label entry the raw prefix becomes the visible name.
        if( label == null )
            label = suffix;

        this.setName( label );

        String accelerator = getString( suffix + SHORTCUT_SUFFIX, b );
        if( accelerator != null )
        {
            // KeyStroke.getKeyStroke expects text such as "control S" and returns null when it
            // cannot parse it.
            KeyStroke ka = KeyStroke.getKeyStroke( accelerator );
            this.setAccelerator( ka );
        }

        String boolAsString = getString( suffix + STATE_SUFFIX, b );
        // Only the exact lowercase "true" selects the action; "TRUE" or a missing entry leave it
        // unselected, while the raw string, possibly null, is still stored under "State".
        boolean selected = (boolAsString != null && boolAsString.equals("true")) ? true : false;
        this.putValue( "State", boolAsString );
        this.setSelected( selected );

        String tip = getString( suffix + TIP_SUFFIX, b );
        if( tip != null )
            setTip( tip );

        final String item_type = getString( suffix + TYPE_SUFFIX, b );
        // Stored even when null, which clears any earlier "Type" value.
        this.putValue( "Type", item_type );
    }


    private URL
    getResource( DefaultExplorerAction action, String path )
    {
        return ExplorerUtilities.getResource( action, path );
    }


    private String
    getString( String key, ResourceBundle resources )
    {
        return ExplorerUtilities.getString( key, resources );
    }


    public void
    actionPerformed( ActionEvent a )
    {
    }

}
