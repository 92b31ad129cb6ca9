/*
 * Puts a text field above a scrollable list and lets JIDE's AutoCompletion complete what is typed
 * from the list items. The field's text is the selected value: setSelectedValue and
 * getSelectedValue read and write only the field, never the list selection. Every document change
 * in the field, whether typed or set in code, fires an ActionEvent carrying the current text to
 * the registered listeners. The list never takes focus, so typing always goes to the field.
 */
package com.mathworks.widgets;

import com.jidesoft.swing.AutoCompletion;
import com.jidesoft.swing.ListSearchable;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

import org.apache.commons.lang.Validate;

public final class AutoCompletionList
{
    static { MJUtilities.initJIDE(); }

    private final MJList fList;
    private final MJTextField fTextField;
    private final MJPanel fPanel;
    private final AutoCompletion fCompletion;
    private final EventListenerList fActionListeners;
    /**
     * Null means that losing focus leaves the text as it is.
     */
    private String fRevertSelection;

    public AutoCompletionList(final List<?> items, final String componentNamePefix )
    {
        // Validate throws IllegalArgumentException for either null argument.
        Validate.notNull( items, "'items' cannot be null" );
        Validate.notNull( componentNamePefix, "'componentNamePefix' cannot be null" );

        fActionListeners = new EventListenerList();
        fTextField = new MJTextField();
        fTextField.setName( componentNamePefix + "AutoCompletionTextField" );
        // items is copied into an array here, so later changes to the caller's list do not reach
        // this component.
        fList = new MJList( items.toArray() )
        {
            @Override
            public void fireSelectionValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) 
            {
                super.fireSelectionValueChanged(firstIndex, lastIndex, isAdjusting);
            }
        };
        // Because the list is not focusable, a click would otherwise leave focus wherever it was.
        // This listener sends it back to the text field so the user can keep typing.
        fList.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                fTextField.requestFocus();
            }
        } );
        fList.setFocusable( false );
        fList.setName( componentNamePefix + "AutoCompletionList" );
        fList.setVisibleRowCount( 7 );
        // ListSearchable lets the completion search the list's items as the field's text changes.
        fCompletion = new AutoCompletion( fTextField, new ListSearchable( fList ) );        
        fTextField.getDocument().addDocumentListener( createDocumentListener() );
        // Matches the field's width to the list's preferred width as it is at construction.
        fTextField.setPreferredSize( new Dimension( fList.getPreferredSize().width, fTextField.getPreferredSize().height ));
        fTextField.addFocusListener(new FocusAdapter() 
        {
            @Override
            public void focusLost(FocusEvent fe)
            {
                // Restoring the text with setText changes the document, so the action listeners
                // are notified again with the reverted value.
                if ( fRevertSelection != null )
                {
                   fTextField.setText(fRevertSelection); 
                }
            }
        });

        fPanel = new MJPanel( new BorderLayout( 0, 0 ) );
        fPanel.add( fTextField, BorderLayout.NORTH);
        final MJScrollPane scrollPane = new MJScrollPane( fList );
        scrollPane.setHorizontalScrollBarPolicy( MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        // The border is drawn in the list's own background color, so it appears as 4 pixels of
        // padding rather than a visible line.
        scrollPane.setViewportBorder( BorderFactory.createLineBorder( fList.getBackground(), 4 ) );
        fPanel.add( scrollPane, BorderLayout.CENTER );
    }


    public void setVisibleRowCount( final int rowCount )
    {
        fList.setVisibleRowCount( rowCount );
    }


    public void setStrict( final boolean strict )
    {
        fCompletion.setStrict( strict );
    }


    public JComponent getComponent()
    {
        return fPanel;
    }


    /**
     * Changing the text fires the action listeners through the document listener.
     */
    public void setSelectedValue( final String selectedValue )
    {
        fTextField.setText( selectedValue );
    }


    public String getSelectedValue()
    {
        return fTextField.getText();
    }


    public void addActionListener( final ActionListener listener )
    {
        fActionListeners.add(ActionListener.class, listener);
    }


    public void removeActionListener( final ActionListener listener )
    {
        fActionListeners.remove(ActionListener.class, listener);
    }


    public void addFocusListener( final FocusListener listener )
    {
        fTextField.addFocusListener( listener );
    }


    private DocumentListener createDocumentListener()
    {
        // All three kinds of document change are treated the same. Each one reports the field's
        // full current text, not the part that changed.
        return  new DocumentListener()
        {
            public void insertUpdate( final DocumentEvent e )
            {
                notifyActionListeners();
            }

            public void removeUpdate( final DocumentEvent e )
            {
                notifyActionListeners();
            }

            public void changedUpdate( final DocumentEvent e )
            {
                notifyActionListeners();
            }
        };
    }


    private void notifyActionListeners()
    {
        // The event's source is the text field and its action command is the field's current text.
        // getListeners returns an array, so a listener may remove itself while the event is being
        // dispatched.
        final ActionEvent event = new ActionEvent( fTextField, 900, fTextField.getText() );
        final ActionListener[] listeners = fActionListeners.getListeners( ActionListener.class );
        for ( final ActionListener listener : listeners )
        {
            listener.actionPerformed( event );
        }
    }

    /**
     * The given value is written back into the field on each later focus loss. Passing null turns
     * this off.
     */
    public void setRevertOnFocusLost( String startingValue )
    {
        fRevertSelection = startingValue;
    }
}
