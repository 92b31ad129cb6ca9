/*
 * Edits an image-resource property as a choice among text tags. "None" clears it, "From File..."
 * opens a GIF/JPG file dialog, and every other tag maps to a resource name through the name/tag
 * pairs given to setData. getAsText and setAsText translate between the held MWImageResource and
 * those tags with findTag and findResource, while getTags builds the list a chooser shows. A
 * non-null frame from setFrame is needed before "From File..." can open a dialog, and the last
 * chosen directory and file are remembered so the next dialog starts there.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.dialog.MWFileFilter;
import com.mathworks.util.PlatformInfo;

import java.awt.Frame;
import java.awt.Image;

public class MWImageResourceEditor
    extends EnumEditor
{
    public static final String NONE = "None";
    public static final String FROM_FILE = "From File...";

    public static final String VALUE_KEY    = "NamedResources";
    /**
     * Name/tag pairs from setData. Until then this is null, only the two fixed tags exist, and
     * both tag lookups return null.
     */
    private MWImageResourceNameTagPair[] fTaggedValues;

    private String      fCurrentDir                 = null;
    private String      fCurrentFileName    = null;
    private Frame       fFrame                              = null;

    public String getAsText()
    {
        String theText = NONE;
        // Any value that is not an MWImageResource, null included, reads as "None".
        if ( getValue() instanceof MWImageResource )
        {
            String name = ((MWImageResource)getValue()).getResourceName();
            String tag = findTag( name );
            if ( tag == null )
            {
                // A resource without a tag shows only the part after the last '/', or after the
                // last '\\' when there is no '/'. For example, "/img/pic.gif" displays as
                // "pic.gif".
                int index = name.lastIndexOf( '/' );
                if ( index == -1 )
                    index = name.lastIndexOf( '\\' );

                if ( index != -1 )
                    theText = name.substring( index + 1 );
                else
                    theText = name;
            }
            else
                theText = tag;
        }
        return theText;
    }

    public void setAsText( String val ) 
    {
        // Choosing None or a named tag forgets the remembered dialog directory and file, so a
        // later dialog starts from the dialog's own current directory.
        if ( val.equals( NONE ) )
        {
            fCurrentDir = null;
            fCurrentFileName = null;
            setValue( null );
        }
        else if ( val.equals( FROM_FILE ) )
            setFromFile();
        else
        {
            fCurrentDir = null;
            fCurrentFileName = null;
            setValue( new MWImageResource( findResource( val ) ) );
        }
    }

    private void setFromFile()
    {
        // Without a frame from setFrame no dialog is opened, and the value is cleared instead.
        if ( fFrame != null )
        {
            // The dialog's current directory is static, shared state, so the previous one is saved
            // here for restoring after a cancel.
            String oldPath = MWFileDialog.getCurrentDirectory();
            String theExts[] = { ".gif", ".jpg" };
            MWFileFilter fileFilter = new MWFileFilter( theExts );
            MWFileDialog dlg = new MWFileDialog( fFrame,
                                                 "Select a GIF or JPG file",
                                                 0, fileFilter );
            if ( fCurrentDir != null )
                MWFileDialog.setCurrentDirectory( fCurrentDir );
            if ( fCurrentFileName != null )
                dlg.setFile( fCurrentFileName );
            dlg.setVisible( true );
            // When no file comes back the value is left unchanged, and the saved directory is put
            // back only when PlatformInfo.getAppearance() is non-zero.
            if ( dlg.getFile() != null )
            {
                fCurrentFileName = dlg.getFile();
                fCurrentDir = dlg.getDirectory();
                // Directory and file name are joined by plain concatenation, so any separator must
                // come from the dialog's directory string.
                setValue( new MWImageResource( fCurrentDir + fCurrentFileName ) );
            }
            else if ( PlatformInfo.getAppearance() != 0 )
                MWFileDialog.setCurrentDirectory( oldPath );
        }
        else
            setValue( null );
    }

    public String[] getTags ()
    {
        // NONE goes first, FROM_FILE last, and the pair tags sit in between in array order; three
        // pairs give five tags.
        int n = fTaggedValues != null ? fTaggedValues.length + 2 : 2;
        String theTags[] = new String[n];

        theTags[0] = NONE;
        theTags[n-1] = FROM_FILE;
        if ( n > 2 )
        {
            for ( int i = 0; i < n - 2; i++ )
                theTags[i+1] = fTaggedValues[i].getTag();
        }

        return theTags;
    }

    private String findTag( String name )
    {
        if ( fTaggedValues != null )
        {
            // When several pairs share a resource name, the first one's tag is returned.
            for ( int i = 0; i < fTaggedValues.length; i++ )
                if ( name.equals( fTaggedValues[i].getResourceName() ) )
                    return fTaggedValues[i].getTag();
        }
		return null;
    }

    private String findResource( String tag )
    {
        if ( fTaggedValues != null )
        {
            // When several pairs share a tag, the first one's resource name is returned.
            for ( int i = 0; i < fTaggedValues.length; i++ )
                if ( tag.equals( fTaggedValues[i].getTag() ) )
                    return fTaggedValues[i].getResourceName();
        }
		return null;
    }

    // MWPropertyEditor implementation

    private static Image sEditorIcon = null;
    private void initIcons()
    {
        // The icon is loaded once and cached in a static field that all instances share.
        if ( sEditorIcon == null )
        {
            MWImageResource imageIcon = new MWImageResource( "/com/mathworks/beans/editors/resources/ImageResourceIcon.gif" );
            sEditorIcon = imageIcon.getImage();
        }
    }

    public Image getIcon()
    {
        initIcons();
        return sEditorIcon;
    }

    public void setFrame( Frame fr )
    {
        fFrame = fr;
    }

    public boolean hasAttachedData()
    {
        return true;
    }

    public String getDataKey()
    {
        return VALUE_KEY;
    }

    public void setData( Object data )
    {
        // Data of any other type is ignored and leaves the earlier pairs in place.
        if ( data instanceof MWImageResourceNameTagPair[] )
            fTaggedValues = (MWImageResourceNameTagPair[])data;
    }
}
