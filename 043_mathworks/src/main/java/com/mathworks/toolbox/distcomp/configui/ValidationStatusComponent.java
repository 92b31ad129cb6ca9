package com.mathworks.toolbox.distcomp.configui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.configui.resources.ResourceReference;
import com.mathworks.toolbox.distcomp.configui.resources.icons.ConfiguiIcon;
import com.mathworks.toolbox.distcomp.configui.validation.ValidationStatus;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * The {@code ValidationStatusComponent} can be used to show a Validation 
 * Status in terms of an icon and optionally a text representation of that state. 
 */
public class ValidationStatusComponent extends MJPanel {
    private ValidationStatus         fStatus;
    private final MJLabel            fIcon = new MJLabel();
    private static Dimension sMinIconSize;
    private static Dimension sMinTextSize;
    private final boolean            fShowText;
    private final HashMap<ValidationStatus, ImageIcon> fStatusIconMap = new HashMap<ValidationStatus, ImageIcon>();

    /**
     * Create a {@code ValidationStatusComponent}. 
     * @param showText {@code true}  if the text of the state should be shown, {@code false} otherwise.
     */
    public ValidationStatusComponent( boolean showText ) {
        super();
        fShowText = showText;
        // Initialize the array of icons
        for( ValidationStatus status : ValidationStatus.values()) {
            // Icons are built once per status. A status with no ConfiguiIcon maps to null and
            // shows no icon.
            fStatusIconMap.put( status, createIcon( status ) );
        }

        // If this isn't showing text, then centre the image
        if( !fShowText ) {
            // Without text there is nothing beside the icon, so centring keeps it in the middle of
            // the panel.
            fIcon.setHorizontalAlignment( SwingConstants.CENTER );
        }
        
        // Set our layout to be Border Layout with the icon in the CENTER
        setLayout( new BorderLayout() );
        add( fIcon );
        // The min size of the component must be constant, so set it up so
        // check what the minimum size is
        Dimension minSize = new Dimension();
        // Each status is tried so the minimum size fits the widest icon and text, which keeps the
        // layout from shifting when the status changes.
        for( ValidationStatus status : ValidationStatus.values()) {
            // After this loop the component shows the last value of ValidationStatus.values(), not
            // an empty state.
            setStatus( status );
            minSize.width = Math.max(super.getMinimumSize().width, minSize.width);
            minSize.height = Math.max(super.getMinimumSize().height, minSize.height);
        }
        setMinimumSize(minSize);
        // The preferred size equals the minimum, so the size stays fixed whatever the status.
        setPreferredSize(minSize);
    }

    /**
     * Set the horizontal alignment of the icon and text.
     * @param align the alignment, one of the {@code SwingConstants} values
     */
    public void setHorizontalAlignment( int align ) {
        fIcon.setHorizontalAlignment( align );
    }
    
    /**
     * Set the {@code ValidationStatus} that this component will display.
     * @param status the status to display.
     */
    public void setStatus( ValidationStatus status ) {
        // fStatus starts null, so the first call in the constructor loop always gets past this
        // check.
        if( status == fStatus ) {
            return;
        }
        fStatus = status;
        ImageIcon icon = getIcon( fStatus );
        fIcon.setIcon( icon );
        if( fShowText ) {
            String text;
            // A null status shows no icon and empty text; looking up a null key in the HashMap
            // just returns null.
            if( fStatus != null ) {
                // The key is the prefix plus the status's string form.
                text = ResourceReference.sRes.getString( "validation.status.name." + fStatus );
            } else {
                text = "";
            }
            fIcon.setText( text );
        }
    }
    
    static ImageIcon createIcon( ValidationStatus status ) {
        ImageIcon icon = null;
        ConfiguiIcon configuiIcon = getConfiguiIcon( status );
        if (configuiIcon != null) {
            icon = configuiIcon.getIcon();
        }
        return icon;
    }
    
    /**
     * Get the {@code ImageIcon} for a given {@code  ValidationStatus}. This can return 
     * {@code null} if there's no valid icon for the status.
     * @param status the status for which the icon is required.
     * @return the icon for the status
     */
    protected ImageIcon getIcon( ValidationStatus status ) {
        ImageIcon icon = fStatusIconMap.get(status);
        return icon;
    }
    
    /**
     * Return {@code true} for any status name which is considered as being 'in progress',
     * which means that is has an animated icon.
     * @param status the state for which the icon animation is required
     * @return {@code true} if the icon for the state is animated, {@code false} otherwise.
     */
    static boolean isIconAnimated( ValidationStatus status ) {
        ConfiguiIcon icon = getConfiguiIcon( status );
        return icon != null && icon.isAnimated();
    }
    
    static ConfiguiIcon getConfiguiIcon( ValidationStatus status ) {
        if( status == null ) {
            return null;
        }
        ConfiguiIcon icon = null;
        switch( status ) {
            case FAILED:
                icon = ConfiguiIcon.ERROR;
                break;
            case NOT_RUN:
                icon = ConfiguiIcon.NOT_RUN;
                break;
            case STOPPED:
                icon = ConfiguiIcon.STOPPED;
                break;
            // SKIPPED and UNSUPPORTED share one icon.
            case SKIPPED:
            case UNSUPPORTED:
                icon = ConfiguiIcon.SKIPPED;
                break;
            case SUCCEEDED:
                icon = ConfiguiIcon.SUCCESS;
                break;
            case RUNNING:
                icon = ConfiguiIcon.RUNNING;
                break;
            // Any other status gets null, which means no icon and not animated.
            default:
        }
        return icon;
    }
}
