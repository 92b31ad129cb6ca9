package com.mathworks.ide.inspector;

import com.mathworks.mwt.MWTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.beans.PropertyEditor;

//
// PropertyText
//

class PropertyText extends MWTextField {
    
    private final static boolean        LIVE = false;
	
    private PropertyEditor  fEditor;
    private PropertyCell    fCell;
	/**
	 * This stays null until setInitialText is called. While null, no text equals it, so any text
	 * is committed.
	 */
	private String          fInitialText;

    PropertyText(PropertyCell theCell, PropertyEditor theEditor)
    /* ------------------------------------------------------------------
        Create and initialize a text field editor for the given
        cell and property editor.
    ------------------------------------------------------------------ */
    {
        super();
        
        setBevelOn(false);
        setStandardMargin(getStandardMargin() + 1);
        
		final PropertyTextEventHandler theHandler = new PropertyTextEventHandler();
		
        addTextListener(theHandler);
        addActionListener(theHandler);
        addFocusListener(theHandler);
        addKeyListener(theHandler);

        fCell = theCell;
        fEditor = theEditor;
        setVisible(false);
        
        // A null value shows as empty text instead of calling getAsText.
        if ( fEditor.getValue() != null ) {
            setText(fEditor.getAsText());
        } 
        else  {
            setText("");
        }
	}
	
	void setInitialText( String theText )
	/* -------------------------------------------------------------------
			Copy theText to fInitialText for use in determining if changed
			and so change is validated.
		------------------------------------------------------------------- */
	{
		fInitialText = theText;
        super.setText(theText);
	}
	
	private void doValidate()
	/* ------------------------------------------------------------------
        Validate the text in the editor based on what type the property is.
	------------------------------------------------------------------ */
	{
		// Only properties named red, green or blue are checked; all other text passes through
		// unchanged.
		final String theText = getText();
		final String theName = fCell.getName();
		
		if ( theName.equals("red")  ||
			 theName.equals("blue") ||
			 theName.equals("green")
			)
			{
			// Non-numeric text throws NumberFormatException, an IllegalArgumentException, so the
			// handlers discard the edit. Parsing keeps double precision, so "0.1" is written back
			// as 0.1.
			final double f = new Double( theText ).doubleValue();
			final double theF;
			
			// The value is clamped to [0, 1]. For example "1.7" becomes "1.0" and "-0.2" becomes
			// "0.0".
			if ( f < 0.0 )
				theF = 0.0;
			else
				if( f > 1.0 )
					theF = 1.0;
				else
					theF = f;
							
			setText( Double.toString( theF ) );
			
			}
	}
		
		
			private class PropertyTextEventHandler extends KeyAdapter
                                                     implements TextListener,
                                                                ActionListener,
                                                                FocusListener
    {
        /**
         * Set on focus gain and cleared once Enter or Escape has finished the edit, so the
         * following focusLost does not commit or finish a second time.
         */
        private boolean fHandleFocus;
        
        public void textValueChanged(TextEvent theEvent)
            {
            // The field is laid out again and repainted on each change; the property is not
            // updated here.
            validate();
            repaint(5);
            }
        
        public void actionPerformed(ActionEvent theEvent)
        {
            
            // Update the property's values.
            try
            {
				
				// Unchanged text is not sent to the editor, so a cell left as it was is not set
				// again.
				if ( !(getText().equals(PropertyText.this.fInitialText)) )
				{

					doValidate();
					fEditor.setAsText( getText() );
				}
            }
			catch( IllegalArgumentException e ) { }
            
            if( fCell != null ) //In case it's already been disposed of.
                {
                fHandleFocus = false;
                fCell.finishEdit(); //Disconnect this editor from the cell.
	        }
        }
        
        public void keyPressed(KeyEvent e)
            {
            // Escape finishes the edit without sending the text to the editor.
            if( e.getKeyCode() == KeyEvent.VK_ESCAPE )
                {
                if( fCell != null ) //In case it's already been disposed of.
                    {
                    fHandleFocus = false;
                    fCell.finishEdit(); //Disconnect this editor from the cell.
                    }
                }            
            
            }
	    public void focusGained(FocusEvent e) { fHandleFocus = true; }
	    
	    public void focusLost(FocusEvent e) {
            
            // Update the property's values.
	        	if (fHandleFocus)
	        	{
							// Losing focus commits like Enter, but only while no Enter or Escape
							// has finished the edit.
							try
                {
									
					            if ( !( getText().equals( PropertyText.this.fInitialText ) ) )
					            {
	                    doValidate();
									
			                fEditor.setAsText( getText() );
					            }
                }
								catch( IllegalArgumentException ex ) {}
					            
            if( fCell != null ) //In case it's already been disposed of.
    	            fCell.finishEdit(); //Disconnect this editor from the cell.
	        	}
	        }
    }
}
