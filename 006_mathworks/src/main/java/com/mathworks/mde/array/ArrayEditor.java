/*
 * Shows one desktop editor window per variable name and keeps it in step with the user's
 * preferences. A static table maps each name to its open editor: showEditor selects the editor
 * already registered for a name, and otherwise builds a new one. The constructor registers the
 * editor, builds a ValuePanel from the current preferences, attaches one PL listener to every
 * preference source and to the panel, and hands the editor to the desktop with a DTCL close
 * handler. PL pushes later font, antialiasing, color and Enter-motion changes into the panel and
 * swaps in new menu bars or toolbars that the panel publishes. DTCL undoes all of this when the
 * window closes, and setEditable and isEditable act only on an editor that is already open.
 */
package com.mathworks.mde.array;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.array.MatlabArrayDTMenuBar;
import com.mathworks.mlwidgets.array.ValuePanel;
import com.mathworks.mlwidgets.array.VariableToolBar;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.services.AntialiasedFontListener;
import com.mathworks.services.AntialiasedFontPrefs;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

class ArrayEditor extends DTClientBase {
    /**
     * Variable name to open editor: the constructor adds the entry and DTCL.clientClosed removes
     * it, so a lookup finds an editor only while its window is open.
     */
    private static Hashtable sOpenArraysHash = new Hashtable();
    /**
     * Shared by all editors and loaded by the first constructor that runs.
     */
    private static Icon sIcon = null;
    private static Icon sIconSmall = null;

    /**
     * Used for the window title and as the table key, including the removal when the window
     * closes.
     */
    protected String fVarName = "";
    private ValuePanel fValuePanel;
    /**
     * One listener object serves every registration, so the close handler can unregister with the
     * same reference.
     */
    private PL fPL;

    static void showEditor(String varName) {
        ArrayEditor editor = getPreexistingArrayEditor(varName);

        // A non-null entry means a window is open, so it is only brought to the front and no
        // second editor is created for the name.
        if(editor != null) {
            // editor exists, raise it if possible
            editor.getParentDesktop().setClientSelected(editor, true);
        }
        else {
            // editor doesn't exist, so create one
            new ArrayEditor(varName);
        }
    }

    /**
     * Does nothing when no editor is open for the name, so the flag is not kept for an editor
     * opened later.
     */
    static void setEditable(String varName, boolean editable) {
        ArrayEditor editor = getPreexistingArrayEditor(varName);
        if (editor != null) {
            editor.internalSetEditable(editable);
        }
    }

    /**
     * Reports false when no editor is open for the name, as well as for a read-only one.
     */
    static boolean isEditable(String varName) {
        boolean iseditable = false;

        ArrayEditor editor = getPreexistingArrayEditor(varName);
        if (editor != null) {
            iseditable = editor.internalIsEditable();
        }
        return iseditable;
    }

    private void internalSetEditable(boolean editable) {
        fValuePanel.setEditable(editable);
        // The editable title is the bare variable name; the read-only title fills argument {0} of
        // the localized "title.readOnly" pattern with that name.
        if (editable)
            setTitle(fVarName);
        else {
            Object fmtArgs[] = {fVarName};
            setTitle(MessageFormat.format(ArrayEditorResources.getBundle().getString("title.readOnly"), fmtArgs));
        }  
    }

    private boolean internalIsEditable() {
        return fValuePanel.isEditable();
    }    

    private static ArrayEditor getPreexistingArrayEditor(String varName) {
        ArrayEditor editor = null;

        // Hashtable rejects null keys, so a null name throws NullPointerException here.
        if(sOpenArraysHash.containsKey(varName)) {
            editor = (ArrayEditor)sOpenArraysHash.get(varName);
        }
        return editor;
    }

    private ArrayEditor(String varName) {
        // add to open arrays hashtable
        sOpenArraysHash.put(varName, this);
        
        putClientProperty(DTClientProperty.DONT_REOPEN, Boolean.TRUE);

        fVarName = varName;

        // Both icons are loaded together, so testing sIcon alone is enough.
        if(sIcon == null) {
           sIconSmall = new ImageIcon(getClass().getResource("/com/mathworks/mlwidgets/workspace/resources/variable_open.gif"));
           sIcon = new ImageIcon(getClass().getResource("/com/mathworks/mlwidgets/workspace/resources/editor_array32.gif"));
        }

        setOpaque(false);
        setBounds(10, 10, 200, 200);

        setMultipleInstances(true);
        setGroup("Array Editor");
        setIcon(sIcon);
        setSmallIcon(sIconSmall);
        setName("ArrayEditor");

        // The panel starts from the current preference values; later changes reach it only through
        // the listeners registered below.
        fValuePanel = new ValuePanel(varName);
        fValuePanel.setFormat(ArrayEditorPrefs.getDefaultFormat());
        fValuePanel.setMotionOnEnter(ArrayEditorPrefs.isEnterCausesMotion());
        fValuePanel.setMotionOnEnterDirection(ArrayEditorPrefs.getEnterMotionDirection());
        fValuePanel.setFont(FontPrefs.getFontForComponent("Array Editor"));
        fValuePanel.setAntialiased(AntialiasedFontPrefs.isDesktopFontAntialiased());

        setColors();

        fPL = new PL();

        // Every registration here must have a matching removal in DTCL.clientClosed, or the
        // preference services keep sending events to a closed editor.
        FontPrefs.addFontListener("Array Editor", fPL);
        AntialiasedFontPrefs.addAAListener(fPL);
        Prefs.addListener(fPL, ArrayEditorPrefs.getEnterCausesMotionKey());
        Prefs.addListener(fPL, ArrayEditorPrefs.getEnterMotionDirectionKey());

        ColorPrefs.addColorListener("ColorsText", fPL);
        ColorPrefs.addColorListener("ColorsBackground", fPL);

        setLayout(new BorderLayout());
        JComponent pane = fValuePanel;
        add(pane);

        // The initial menu bar and toolbar are read from the panel's client properties;
        // replacements arrive later through propertyChange on PL.
        setMenuBar((MJMenuBar)fValuePanel.getClientProperty(DTClientProperty.MENU_BAR));
        MJToolBar mjToolBar = (MJToolBar)fValuePanel.getClientProperty(DTClientProperty.TOOL_BAR);
        // The panel may supply no toolbar, in which case null is passed on unchanged.
        if (mjToolBar != null) {
            mjToolBar.setFloatable(false);
        }
        setToolBar(mjToolBar);
        fValuePanel.addPropertyChangeListener(fPL);

        addFocusListener(fPL);
        
        // Passing DTCL means that closing the window runs the cleanup that releases the table
        // entry and the listeners.
        MLDesktop.getInstance().addClient(this, varName, true, null, true, new DTCL());
	}

	class DTCL extends DTClientAdapter
	{
	    /**
	     * The order matters: the table entry goes first, then the menu and toolbar are detached,
	     * then the listeners are removed, and only then is the panel cleaned up and dropped.
	     */
	    public void clientClosed(DTClientEvent e)
	    {
	        // Remove instance from sOpenArrays before the
	        // menu items are removed or disposed of.
	        ArrayEditor.sOpenArraysHash.remove(fVarName);

	        // Remove menu bar and tool bar; dispose the menu bar.
	        JComponent pane = fValuePanel;
	        MJMenuBar menu = (MJMenuBar)pane.getClientProperty(DTClientProperty.MENU_BAR);
	        // The casts on null pick which setMenuBar and setToolBar overload runs.
	        setMenuBar((MatlabArrayDTMenuBar)null);
	        if (menu != null) {
	        	menu.dispose();
	        }

	        MJToolBar tool = null;
	        setToolBar((VariableToolBar)tool);

	    	FontPrefs.removeFontListener("Array Editor", fPL);
	    	AntialiasedFontPrefs.removeAAListener(fPL);
	        Prefs.removeListener(fPL);

	    	ColorPrefs.removeColorListener("ColorsText", fPL);
        	ColorPrefs.removeColorListener("ColorsBackground", fPL);

	        // After this fValuePanel is null, which focusGained checks before it forwards focus.
	        fValuePanel.cleanup();
	        remove(pane);
	        pane.removePropertyChangeListener(fPL);
	        pane = null;
	        fValuePanel = null;

	        super.clientClosed(e);
	    }
	}

    /////////////////////////////////////////////////////////
    //
    // Preference listener
    //
    /////////////////////////////////////////////////////////
    class PL implements FontListener, PrefListener, FocusListener, PropertyChangeListener, AntialiasedFontListener
    {
	    /////////////////////////////////////////////////////////
	    //
	    // FontListener
	    //
	    /////////////////////////////////////////////////////////
        public void fontChanged(Font font)
        {
            fValuePanel.setFont(font);
        }

	    /////////////////////////////////////////////////////////
	    //
	    // AntialiasedFontListener
	    //
	    /////////////////////////////////////////////////////////
        public void antialiasedChanged(boolean newValue)
        {
            fValuePanel.setAntialiased(newValue);
        }

	    /////////////////////////////////////////////////////////
	    //
	    // PrefListener
        //
	    /////////////////////////////////////////////////////////
        public void prefChanged(PrefEvent prefEvent)
        {
            String prefName = prefEvent.getPrefKey();
            
            // Only the two color keys are told apart; any other key re-reads both Enter settings,
            // whichever one changed.
            if(prefName.equals("ColorsText") ||
               (prefName.equals("ColorsBackground")))
	        {
                setColors();
		    }
		    else
		    {
		        fValuePanel.setMotionOnEnter(ArrayEditorPrefs.isEnterCausesMotion());
                fValuePanel.setMotionOnEnterDirection(ArrayEditorPrefs.getEnterMotionDirection());
		    }
        }

	    /////////////////////////////////////////////////////////
	    //
	    // FocusListener
	    //
	    /////////////////////////////////////////////////////////
        public void focusGained(FocusEvent e)
        {
            // Skips forwarding once the panel is cleaned up or being cleaned up, because a focus
            // event can still arrive during close.
            if((fValuePanel != null) && !fValuePanel.isCleanupInitiated())
                fValuePanel.requestFocus();
        }

        public void focusLost(FocusEvent e)
        {
        }

	    /////////////////////////////////////////////////////////
	    //
	    // PropertyChangeListener
	    //
	    /////////////////////////////////////////////////////////
        public void propertyChange(PropertyChangeEvent event)
        {
            // MenuBar
            if (event.getPropertyName().equals(DTClientProperty.MENU_BAR.toString())) {
                Object mbar = event.getNewValue();
                // A null value removes the menu bar; values of any other type are ignored.
                if (mbar == null || mbar instanceof MJMenuBar) {
                    setMenuBar((MJMenuBar)mbar);
                }
            }
            
            // Tool bar
            if (event.getPropertyName().equals(DTClientProperty.TOOL_BAR.toString())) {
                Object tbar = event.getNewValue();
                // A new toolbar is made non-floatable, as in the constructor; null removes the
                // toolbar and other types are ignored.
                if (tbar instanceof MJToolBar) {
                    MJToolBar toolBar = (MJToolBar)tbar;
                    toolBar.setFloatable(false);
                    setToolBar((MJToolBar)tbar);
                } else if (tbar == null) {
                    setToolBar((MJToolBar)tbar);
                }
            }
        }
    }

    /**
     * Reads the current text and background colors; called from the constructor and on each color
     * preference change.
     */
    private void setColors() {
        fValuePanel.setForeground(ColorPrefs.getTextColor());
		fValuePanel.setBackground(ColorPrefs.getBackgroundColor());	    
	}
}
