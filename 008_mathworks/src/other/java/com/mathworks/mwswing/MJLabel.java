package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * This class is a normal JLabel, but intercepts the "&" for mnemonics.
 *
 */
public class MJLabel extends JLabel
{
    private boolean fTreatAmpersandAsMnemonic = true;
    private String fTextWithMnemonic;
    private boolean fIsArmed;
    private ComponentListener fTruncationListener;
    private boolean fHasBeenInitialized = true;

    public MJLabel()
    {
        addSafetyListener();
    }

    public MJLabel(Icon aImage)
    {
        super(aImage);
        addSafetyListener();
    }

    public MJLabel(boolean treatAmpersandAsMnemonic)
    {
        fTreatAmpersandAsMnemonic = treatAmpersandAsMnemonic;
    }

    public MJLabel(Icon aImage, int horizontalAlignment)
    {
        super(aImage, horizontalAlignment);
        addSafetyListener();
    }

    /**
     * A constructor that creates a label with the specified text.
     *
     * @param aText the text to render in the label, or
     *              "" if no text should be displayed
     */
    public MJLabel(String aText)
    {
        this(aText, true);
    }

    /**
     * A text and Mnemonic constructor for the label.
     *
     * @param aText the text to render in the label, or
     *              "" if no text should be displayed
     * @param aTreatAmpersandAsMnemonic true if the ampersand should be removed from text and used as a mnemonic
     */
    public MJLabel(String aText, boolean aTreatAmpersandAsMnemonic)
    {
        fTreatAmpersandAsMnemonic = aTreatAmpersandAsMnemonic;
        setText(aText, aTreatAmpersandAsMnemonic);
        setArmed(aTreatAmpersandAsMnemonic);
        addSafetyListener();
    }

    /**
     * A combined text and icon constructor for the label.
     *
     * @param aText the text to render in the label, or
     *              <code>""</code> if no text should be displayed
     * @param openFolderImage the image to render in the label
     */
    public MJLabel(String aText, Icon openFolderImage, int horizontalAlignment)
    {
        super(aText, openFolderImage, horizontalAlignment);
        setArmed(true);
        addSafetyListener();
    }

    /**
     * A text and horizontalAlignment constructor for the label.
     * Text is rendered with mnemonics (prefaced by "&")
     *
     * @param aText the text to render in the label, or
     *              * <code>""</code> if no text should be displayed
     * @param horizontalAlignment the horizontal alignment of the label
     */
    public MJLabel(String aText, int horizontalAlignment)
    {
        super(aText, horizontalAlignment);
        setArmed(true);
        addSafetyListener();
    }

    private void addSafetyListener()
    {
        if (MJUtilities.threadingChecksEnabled()) {
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

    /**
     * Sets whether or not the full text of this label should be displayed in tool tip text when
     * the label width is not sufficient to display the full text.
     */
    public void setTipWhenTruncatedEnabled( boolean enabled )
    {
        if ( enabled != isTipWhenTruncatedEnabled() ) {
            if ( enabled ) {
                setToolTipText(( isTruncated()) ? getText() : null );
                fTruncationListener = new TruncationListener();
                addComponentListener( fTruncationListener );
            } else {
                if ( super.getToolTipText() == getText() ) {
                    setToolTipText( null );
                }
                removeComponentListener( fTruncationListener );
                fTruncationListener = null;
            }
        }
    }

    /**
     * Indicates if full text is set to be displayed in tool tip text when the label is truncated
     */
    public boolean isTipWhenTruncatedEnabled()
    {
        return fTruncationListener != null;
    }

    private boolean isTruncated()
    {
        return getPreferredSize().width > getWidth();
    }

    /**
     * {@inheritDoc}
     */
    public void setText (String aText)
    {
        if (fHasBeenInitialized) {
            setText(aText,fTreatAmpersandAsMnemonic);
        } else {
            setText(aText,true);
        }
    }


    /**
     * Set the text of the label. Ampersand will be assumed to mark a mnemonic if and only
     * if aUseMnemonic is true.
     * @param aText new text
     * @param aUseMnemonic true if the text may contain any mnemonics
     */
    public void setText(String aText, boolean aUseMnemonic)
    {
        // setArmed() will create additional changes of text
        if (aUseMnemonic) {
            fTextWithMnemonic = aText;
            String plainText = MJUtilities.exciseAmpersand(aText);
            super.setText(plainText);
            setArmed(fIsArmed);
            if (isTipWhenTruncatedEnabled()) {
                setToolTipText(isTruncated() ? plainText : null);
            }
        } else {
            super.setText(aText);
            if (isTipWhenTruncatedEnabled()) {
                setToolTipText(isTruncated() ? aText : null);
            }
        }
    }
    
    /**
     * Arm the mnemonic if true.
     * Disarm if false.
     */
    public void setArmed(boolean aArmed)
    {
        fIsArmed = aArmed;
        String aString = (fIsArmed) ? fTextWithMnemonic 
            : MJUtilities.exciseAmpersand(fTextWithMnemonic);
        MJUtilities.setMnemonicFromText(this, aString);
    }

    public void setLabelForWithoutGrabbingFocus(java.awt.Component aComponent)
    {
        setLabelFor(aComponent);
        final Component fComponent = aComponent;
        addFocusListener( new FocusAdapter() {
            private Component iPreviousFocusOwner;

            public void focusGained(FocusEvent e) {
                if (e.getOppositeComponent() == fComponent && iPreviousFocusOwner!=null) {
                    iPreviousFocusOwner.requestFocus();
                    iPreviousFocusOwner = null;
                } else {
                    iPreviousFocusOwner = e.getOppositeComponent();
                }
            }
        });
    }
    
    private class TruncationListener extends ComponentAdapter
    {
        public void componentResized( ComponentEvent e ) {
            setToolTipText( isTruncated() ? getText() : null );
        }
    }    
}
