package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.im.InputContext;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Text editor for string, numeric and string-array properties, as a single-line field or a
 * multi-line area.
 */
public class TextControl extends PropertyControl {
    // UI text editor
    public volatile JTextComponent fText = null;

    // settins
    protected boolean fIsMultiline=false;
    /**
     * Uses the US locale, so the decimal separator is '.', which the Double and Float parsing in
     * getDisplayedValue accepts. Grouping is off, so 12345 shows as "12345", not "12,345", which
     * would fail to parse.
     */
    protected NumberFormat fNumberFormat;
    
    // previously entered text. used as a cache for error recovery.
    private String fPrevText = "";
    
    // show or hide events to this control
    protected boolean fIgnoreEvents = false;

    // for applying directives that disable
    // Tex warnings. 
    protected boolean fTEXWarningDisabled = false;
    protected String fTEXWarningCache = null;
    
    /**
     * Constructs a new property editor for a single-line editable text String.
     * 
     * @param label the property label
     * @param listener a cell editor listener that is notified when the 
     * users begins to interact with this field, that is, when this editor 
     * is displayed.
     */
    public TextControl(String label, CellEditorListener listener, String context) {
        this(label,listener,false, context);
    }
    
    /**
     * Constructs a new property editor for an editable text String.
     * This constructor may be used to create single- or multiline plain text 
     * property editors.
     * 
     * @param label the property label
     * @param listener a cell editor listener that is notified when the 
     * users begins to interact with this field, that is, when this editor 
     * is displayed.
     * @param multiLine indicates whether the text is to be edited in a 
     * multiline text area.
     */
    public TextControl(
        String label, CellEditorListener listener, boolean multiLine, String context) {
    	
        super(label, listener);

        // build the control
        constructorHelper(multiLine);
        // getName appends the class name to this name.
        fText.setName(context + "." + label);
        
        // configure the timer that will be used for text area in-editing support       
        timer.setRepeats(false);
        // One-shot 500 ms timer. Each key release in a text area restarts it, so the value is
        // committed 500 ms after the last keystroke.
        timer.setDelay(500);
        
    }

    
    /**
     * Applies the given changes with this control's property change
     * listeners temporarily disabled.
     *
     * @param boundsAndValues the changes to apply
     */
		public void applyChanges(final Object[] boundsAndValues) {
			// Setting values in drawing objects can cause property change 
			// events to be fired. This could cause undesirable UI behavior for
			// TextControls because while you are implicitly editing a control
			// setting values in the objects that match the controls values will
			// fire property change events that will override whatever 
			// editing you are doing. 
			enablePropertyChangeListeners(false);
			// Property change events raised while the values are applied are not echoed back into
			// the text being edited.
			super.applyChanges(boundsAndValues);
			enablePropertyChangeListeners(true);
		}
    
    /**
     * Adds this editor's support for single- or multi-line text.
	 *
	 */
    private void constructorHelper(boolean multiLine) {
        // add a text field for these options
        fIsMultiline = multiLine;
        
        if ( fIsMultiline ) {
        	JTextArea ta = new MJTextArea() {
    			@Override
    			public void setToolTipText( String text ) {
    				// HACK to prevent two tool tips from being displayed at once on label and edit control
    			}
        	};
        	// The text area uses the text field font, so both kinds of editor look alike.
        	ta.setFont(UIManager.getFont("TextField.font"));
            // There is no wrapping, so each visible line matches one element when a string array
            // is parsed back.
            ta.setLineWrap(false);
            ta.setRows(3);
            fText = ta;                
            
        } else {
            fText = new JTextField();
        }
        
        setCustomEditor(fText);       
        // Replaces the default transfer handler for both the field and the area, adding workspace
        // variable paste.
        fText.setTransferHandler(fTransferHandler); // install the text transfer handler
        
        // set up the text formatting
        fNumberFormat = NumberFormat.getInstance(Locale.US);
        fNumberFormat.setGroupingUsed(false);
        // Six fraction digits: 1.0/3 shows as "0.333333".
        setMaximumFractionDigits(6);
    }
    
    public String getName() {
        if ( fText!=null ) {
            return fText.getName() + "." + 
            		this.getClass().getSimpleName();
        }
        
        return null;
    }

    // Number format configuration methods
    public int getMaximumFractionDigits() {
        return fNumberFormat.getMaximumFractionDigits();
    }
    public void setMaximumFractionDigits(int numDigits) {
        fNumberFormat.setMaximumFractionDigits(numDigits);
    }

    // TextArea configuration methods            
    public int getRows() {
        // A single-line field reports one row, and setRows has no effect on it.
        return fText instanceof JTextArea ? ((JTextArea)fText).getRows() : 1;
    }
    public void setRows(int rows) {
        if ( fText instanceof JTextArea ) {
            ((JTextArea)fText).setRows(rows);
        }
    }
    
    // convenience tool tip methods
    public String getToolTipText() {
        return fText.getToolTipText();
    }
    public void setToolTipText(String text) {
        fText.setToolTipText( text );
    }

    
    /**
     * Displays the specified property value.
     * Strings, numbers and string arrays are shown as text; string arrays
     * are shown one element per line. Other types are shown as empty text.
     *
     * @param value A property value to be displayed
     */
    public void setDisplayedValue(Object value) {
        String str = "";

        if ( value==null ) {
            str="";
            
        } else if ( value==MIXED_VALUES ) {
            // show the mixed-values marker as the displayed value
            str= (String)MIXED_VALUES;
            
        } else if ( value instanceof String ) {
            str = (String)value;
            
        } else if ( value instanceof Integer ) {
            str = Integer.toString(((Integer)value).intValue());
            
        } else if ( value instanceof Float ) {
            // The float is widened before formatting, and the six-digit limit hides the widening
            // noise: 0.1f shows as "0.1".
            str = fNumberFormat.format(((Float)value).floatValue());
            
        } else if ( value instanceof Double ) {
            str = fNumberFormat.format(((Double)value).doubleValue());
            
        } else {
            // handle special cases
            String valueType = value.getClass().getName(); 
            
            // A String array's class name is "[Ljava.lang.String;".
            if ( valueType.startsWith("[L") && valueType.indexOf("String")>-1 ) { // string array
                // for String arrays, build a string
                String [] strs = (String [])value;
                StringBuffer buff = new StringBuffer();
                
                // Elements are joined with '\n' and no trailing newline; an empty array shows as
                // "".
                for ( int i = 0 ; i < strs.length ; i++ ) {
                    if ( i>0 ) {
                    	buff.append('\n');
                    }
                    
                    buff.append(strs[i]);
                }
                str = buff.toString();
                
            }
        }
        
        // update the UI and the cached value
        if ( !str.equals(fText.getText()) ) {
            fText.setText(str);
        }
        
        // cache the value for error recovery
        fPrevText = str;
    }

    /**
     * Adds support for signaling that editing has stopped to the specified
     * control. This is specific to this type and should not be a generic 
     * PropertyControl feature.
     */
    public void addEditStoppedSupport() {
        // add listeners for 'enter' keystrokes, and for focus lost events
        // to signal if the user is done editing
        boolean flag = false;
        // Listeners are matched by identity, so repeated calls never register the same listener
        // twice.
        for(FocusListener l : fText.getFocusListeners())
        	if ( focusLsnr == l ) {
        		flag = true; 
        		break;
        	}
        if ( !flag ) {
        	fText.addFocusListener(focusLsnr);
        }
        flag=false;
        for(KeyListener l : fText.getKeyListeners())
        	if ( enterLsnr == l ) {
        		flag = true; 
        		break;
        	}
        if ( !flag ) {
        	fText.addKeyListener(enterLsnr);
        }
    }

    /**
     * Shared empty array returned for an empty string-array text.
     */
    private String[] fNullTitle = new String[0];
    
    /**
     * Returns the property value associated with the current value of the 
     * text field. The property value is an appropriately type-casted value
     * within the range of the property.
     *
     * @return a property value
     */
    public Object getDisplayedValue() {
        // get the current text value for the text control
        String text = fText.getText();
        
        // if the text is valid, convert it to the appropriate wrapped primitive type
        Object value = text; // default to a string type if appropriate type is unknown
        try {
            String type = getPropertyType().getName();
            if ( type.equals("double") ) {
                // An entry that cannot be parsed, such as "1.5" for an int property, throws
                // NumberFormatException and is handled below.
                value = Double.valueOf(text);
                
            } else if ( type.equals("float") ) {
                value = Float.valueOf(text);
                
            } else if ( type.equals("int") ) {
                value = Integer.valueOf(text);
                
            } else if ( type.startsWith("[L") && type.indexOf("String")>-1 ) {
                if ( text==null || text.length()==0 ) {
                    value=fNullTitle;
                    
                } else {
                    // split on the newlines, rescpecting trailing newlines
                    String [] s = text.split("\n",-1); 
                    value = s;
                }
                
            }
        } catch (NumberFormatException exception) {
			// On a parse failure the user sees an error, the last displayed text comes back, focus
			// returns to the field, and callers get null.
			String tmp = MessageFormat.format(
					PropertyEditorResources.getBundle().getString( "PropertyControl.error.parse" ), text);
			ErrorHandler.showSimpleError(tmp, getTopLevelAncestor());
            fText.setText(fPrevText);
            fText.requestFocus();
            value=null;
        }
        
        return value;
    }
    
    /**
     * This is a listener to manage notifying this editor's 
     * listeners that editing has completed. When the control loses 
     * focus, the control automagically commits the new value.
     */
    protected FocusListener focusLsnr = new FocusAdapter() {
            // fIgnoreEvents drops nested focus or key events raised while propertyEditStopped
            // runs, such as focus moving to an error dialog.
            public void focusLost(FocusEvent e) {
                // make sure we don't double-dip on any events;
                // mutex semaphore here
                if ( fIgnoreEvents==false ) {
	                // once control loses focus, logically done
                	// temporarily ignore events
	                fIgnoreEvents=true;
	                
                	propertyEditStopped();
                	
            		// Puts the MATLAB TeX warning back once editing is committed.
            		restoreTEXWarningState();
                	
                	// reset mutex
                	fIgnoreEvents=false;
                }
            }
        };
        
        /**
         * This is a listener to manage notifying this editor's 
         * listeners that editing as completed. When the user 
         * presses and releases, the control automagically commits
         * the new value.
         */
        protected KeyAdapter enterLsnr = new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // make sure we don't double-dip on any events
                if ( fIgnoreEvents ) {
                    return;
                }
                 
                // For a text area, commits happen through the idle timer rather than Enter.
                if ( fEditor instanceof JTextArea ) {
                	// reset the timer by restarting it:
                	if ( !timer.isRunning() ) {
                		timer.start();
                	} else {
                		timer.restart();
                	}
                	
                	// Turns TeX warnings off while the user types multi-line text.
                	cacheTEXWarningState();
                }
                
                // when the key code is enter
                if ( e.getKeyCode()==KeyEvent.VK_ENTER ) {
                    // ignore enter presses if this is a multi-line text control
                    if ( fEditor instanceof JTextArea ) {
                        // In a text area Enter inserts a newline and does not commit.
                        return;
                    }
                    
                    // temporarily ignore events
                    fIgnoreEvents=true;
                    
                    propertyEditStopped();
                    // Consumed, so the Enter that committed the edit goes no further.
                    e.consume();
                    
                    // reset mutex
                    fIgnoreEvents=false;
                } 
            }
        };

    /**
     * Directs MATLAB to disable TeX string warnings.
     */
    protected void cacheTEXWarningState() {
      	// The flag is set on the event thread before the worker starts, so later keystrokes do not
      	// query again until restoreTEXWarningState clears it.
      	if ( fTEXWarningDisabled==false ) {
    		// semaphore:
    		fTEXWarningDisabled=true;
    		
    		// reset
            fTEXWarningCache=null;
            
        	// query and, if needed, disable the warning on the MATLAB thread
        	(new MatlabWorker() {
        		// Runs on the MATLAB thread. It returns the state read, or null if evaluation
        		// failed. The warning is turned off only if it was "on".
        		public Object runOnMatlabThread() {
        			Object warningState=null;
        			try {
        				// get current warning state
        				warningState = Matlab.mtEval(
        						"getfield(warning('query','MATLAB:tex'),'state');",1);

        				// if necessary, disable
        				if ( ((String)warningState).equals("on") ) {
                        	Matlab.mtEval("warning('off','MATLAB:tex')");
        				}
        			} catch (Exception e) {
        				return null;
        			}
        			
        			return warningState;
        		}
        		
          		// Back on the event thread, only a successful query replaces the cache. A null
          		// cache means the warning will not be turned back on.
          		public void runOnAWTEventDispatchThread(Object warningState) {
        			if ( warningState!=null ) {
        				fTEXWarningCache = (String)warningState;
        			}
          		}
        	}).start();
      	}
    }

    /**
     * Resets the TEX warning state.
     */
    protected void restoreTEXWarningState() {
    	
    	if ( fTEXWarningDisabled ) {
    		// The flag is cleared inside the runnable, so a keystroke before it runs does not
    		// query again.
    		Matlab.whenMatlabIdle(
                    new Runnable() {
						public void run() {
							// clear the state:
							fTEXWarningDisabled=false;
							
							// Re-enables the warning only if it was "on" before this control
							// turned it off.
							if ( fTEXWarningCache!=null && fTEXWarningCache.equals("on") ) {
			                	try {
			                		// reset the warning state:
			                    	Matlab.mtEval("warning('on','MATLAB:tex')");
								} catch ( Exception e ) {
									// ignore
								}
							}
						}
                    } );
    	}
    }

    /**
     * This is a listener to manage notifying this control's 
     * listeners that editing as completed. When the user has 
     * been inactive for a specified period of time, this listener
     * automagically commits the new value.
     */
    private final Timer timer=new Timer(0, new ActionListener() {
			// Idle-timer commit for text areas.
			public void actionPerformed(ActionEvent actionEvent) {
				propertyEditStopped();
			}
		});
    
    /**
     * The transfer handler for text types.
     * This handler supports the same standard copy-paste functionality as the base class, 
     * but adds support for simple variable paste.
     */
    private TransferHandler fTransferHandler = new TextControlTransferHandler();
    
    /**
     * The transfer handler implementation.  This override adds support for pasting variables.
     */
    class TextControlTransferHandler extends TransferHandler {        
        @Override
        public boolean importData(JComponent component, Transferable transferable) {
            String stringData;
            DataFlavor flavor;
            
            // The string flavor must be on offer even for a variable paste; otherwise nothing is
            // imported.
            flavor = getFlavor(transferable.getTransferDataFlavors());            
            if (flavor == null) {
                return false;
            }
            
            InputContext ic = component.getInputContext();
            if (ic != null) {
                // Ends any input-method composition before the selection is replaced.
                ic.endComposition();
            }            
            
            try {
                stringData = null; //assume null is not valid flavor returned
                
                DataFlavor simpleVarDF = MLDataFlavor.simpleVariableListFlavor;
                if (transferable.isDataFlavorSupported(simpleVarDF)) {                  
                    SimpleVariableDefinition [] simpleVars = MLDataFlavor.decodeSimpleVariableListFlavor(transferable);
                    // A workspace value is used only for a single dropped char variable. Otherwise
                    // the plain string data of the transfer is pasted instead.
                    if (simpleVars.length == 1) {    
                        stringData = getStringFromVars(simpleVars[0]);
                    }
                    //something messed up with the importation of the variable.
                    //abort to the default action                    
                    if (stringData == null) { 
                    	// use string method to pass in a variable select name
                        stringData=(String)transferable.getTransferData(flavor);
                    }
                } 
                else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    stringData = (String)transferable.getTransferData(DataFlavor.stringFlavor);    
                } 
                
                //all other flavors are handled normally
                ((JTextComponent)component).replaceSelection(stringData);
                
		        // A paste commits at once, without waiting for focus loss or Enter.
		        propertyEditStopped();
                
                return true;
            } 
            catch (UnsupportedFlavorException ufe) {
            }
            catch (IOException ieo) {
            }
            // The exceptions are raised before replaceSelection, so a failed import leaves the
            // text unchanged.
            return false;
        }                       

        /**
         * Simple variable handler. Watch for when the user pastes a
         * 'char' variable from the workspace browser into the text field
         * <p>
         * Clients: Paste action
         * <p>
         * @param varDef variable found somewhere
         * @return the string data, '' removed
         */
		private String getStringFromVars(final SimpleVariableDefinition varDef) {
			String stringData = null;
			
			// extract the value from the variable
			final MatlabWorkspaceModel model = new MatlabWorkspaceModel();
			final int classCol = model.CLASS();
			final int valueCol = model.VALUE();
			final int recordCount = model.getRecordCount();
			
			for (int i = 0; i < recordCount; i++) {                        
			    // Column 0 holds the variable name.
			    String name = (String) model.getValueAt(i, 0);            
			    if (varDef.getVariable().equals(name)) {
                    // found the variable. 
			        String clazz = (String)model.getValueAt(i, classCol);
			        // If the matching variable is not char, no value is found and the caller falls
			        // back to the string data.
			        if (! "char".equals(clazz)) continue;
			        
                    String data = (String)model.getValueAt(i, valueCol);                    
                    if ( "".equals(data) ) {
                    	// not a robust solution but should work a fair percentage of the time
                	    try { Thread.sleep(20); } catch(InterruptedException e) {}
                	    data = (String)model.getValueAt(i, valueCol);
                    }
                    // Quotes become spaces and the ends are trimmed: "'abc'" becomes "abc", and an
                    // inner "''" becomes two spaces.
                    stringData = data.replace('\'',' ').trim();
                    break;
                }
            }            
            // Releases the workspace model's registrations after the lookup.
            model.unregisterInterests();
            return stringData;
		}  
		
		@Override
		public boolean canImport(JComponent component, DataFlavor[] flavors) {
		    JTextComponent c = (JTextComponent)component;
		    // Drops are refused on non-editable or disabled editors.
		    if (c.isEditable() && c.isEnabled()) {		             
		        return (getFlavor(flavors) != null);
		    }
		    return false;
		}            
		
		@Override
		public void exportToClipboard(JComponent component, Clipboard clipboard, int action)
                                                                throws IllegalStateException {
            if (component instanceof JTextComponent) {
                JTextComponent text = (JTextComponent)component;
                int p0 = text.getSelectionStart();
                int p1 = text.getSelectionEnd();

                // With an empty selection the clipboard is left unchanged.
                if (p0 != p1) {
                    try {
                        Document doc = text.getDocument();
                        String srcData = doc.getText(p0, p1 - p0);
                        StringSelection contents = new StringSelection(srcData);
                        
                        // this may throw an IllegalStateException
                        clipboard.setContents(contents, null);
                        
                        if (action == TransferHandler.MOVE) {
                            // A MOVE (cut) removes the copied text only after the clipboard
                            // accepted it.
                            doc.remove(p0, p1 - p0);
                        }
                    } catch (BadLocationException ble) {
                    }
                }
            }
        } 
		
		/**
		 * Returns either null or a matching string flavor
		 * <p>
		 * Clients: TextControl
		 * 
		 * @param flavors the available flavors
		 * @return the string flavor, or null if none is available
		 */
        private DataFlavor getFlavor(DataFlavor[] flavors) {
		    // A null flavor array counts as having no string flavor.
		    if (flavors != null) {
		        for (int i = 0; i < flavors.length; i++) {
		            if (flavors[i].equals(DataFlavor.stringFlavor)) {
		                return flavors[i];
		            }
		        }
		    }    
		    return null;
		}
    };
}
