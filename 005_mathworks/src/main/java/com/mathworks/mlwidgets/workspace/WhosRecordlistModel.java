/*
 * Keeps the rows of a whos listing in a WhosTokenizer and answers the name, size, bytes and class
 * columns from it; subclasses call setWhosString with each new listing.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.workspace.util.WhosTokenizer;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;

public abstract class WhosRecordlistModel extends VariableRecordlistModel
{
    protected WhosTokenizer fWhosTokenizer = null;

    protected WhosRecordlistModel()
    {
        super();
        fWhosTokenizer = new WhosTokenizer();
    }

    //------------------------------------- PUBLIC METHODS -------------------------------------

    protected void setWhosString( String whosString )
    {
        // The tokenizer text is replaced under the shared semaphore, and the full-list change
        // event is fired after the lock is released.
        synchronized ( fSemaphore ) {
            fWhosTokenizer.setWhosString( whosString );
        }
        fireRecordlistModelEvent( new RecordlistModelEvent() );
    }


    public int getRecordCount()
    {
        return fWhosTokenizer.size();
    }


    public Object getValueAt( int id,
                              int fieldIndex )
    {
        Object result = null;
        if ( fieldIndex == NAME() ) {
            result = fWhosTokenizer.getName( id );
        } else if ( fieldIndex == SIZE() ) {
            result = fWhosTokenizer.getSize( id );
        } else if ( fieldIndex == BYTES() ) {
            // Bytes are boxed as Long to match the column's reported class.
            result = new Long( fWhosTokenizer.getBytes( id ) );
        } else if ( fieldIndex == CLASS() ) {
            String clazz = fWhosTokenizer.getClass( id );
            result = clazz;
            int spacePos;
            // Class text containing a space keeps only its first word plus any trailing
            // parenthesized part, so "a b (c)" becomes "a (c)". Text with no space, such as
            // (unassigned), is returned unchanged.
            spacePos = clazz.indexOf( ' ' );
            if ( spacePos > 0 ) {
                result = clazz.substring( 0, spacePos );
                if ( clazz.endsWith( ")" ) ) { //$NON-NLS-1$
                    result = result + " " + clazz.substring( clazz.indexOf( '(' ) ); //$NON-NLS-1$
                }
            }
        }
        return result;
    }
}
