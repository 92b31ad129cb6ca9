package com.mathworks.page.plottool.propertyeditor.controls;

import com.jidesoft.swing.AutoResizingTextArea;
import com.mathworks.hg.types.HGDouble;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.plotbrowser.MLPropertyTypeConverter;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.util.Log;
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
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

public class TextControl extends PropertyControl
{
    // Text field used to edit the property displayed in the row.
    public volatile JTextComponent fText = null;
    protected boolean fIsMultiline = false;
    protected NumberFormat fNumberFormat;
    
    // Last displayed text, restored when the input can't be parsed.
    protected String fPrevText = "";

    // Listener variable to ignore FocusLost event within enterLstnr's event if propertyEditStopped is used.
    protected boolean fIgnoreEvents = false;
    
    // Flag and cache for the TeX interpreter warning state:
    // fTEXWarningDisabled is true while the text is being edited; the previous warning state
    // is cached here so it can be restored once editing is stopped.
    protected boolean fTEXWarningDisabled = false;
    protected String fTEXWarningCache = null;
    
    public TextControl() 
    {
        super();
    }

    public TextControl(String displayName, CellEditorListener listener, String plotEditName) 
    {
		this(displayName, listener, false, plotEditName);
	}

	public TextControl(String displayName, CellEditorListener listener, boolean isMultiline, String plotEditName) 
	{
		super(displayName, listener);
		// The transfer handler and timer are field initializers, so they already exist when this
		// helper and the timer setup run.
		constructorHelper(isMultiline);
		fText.setName(plotEditName + "." + displayName);

		timer.setRepeats(false);
		timer.setDelay(500);
	}

	@Override
	public void applyChanges(Object anObject[]) 
	{
		enablePropertyChangeListeners(false);
		super.applyChanges(anObject);
		// Property change listeners are off only while the displayed text is committed. This is
		// done after the base class has applied the objects.
		setValue(getDisplayedValue()); // commit the displayed text
		enablePropertyChangeListeners(true);
	}

	private void constructorHelper(boolean isMultiline) 
	{
		fIsMultiline = isMultiline;
		if (fIsMultiline) 
		{
			AutoResizingTextArea areaTxt = new AutoResizingTextArea() 
			{
				@Override
				public void setToolTipText(String text) 
				{
					// tooltips are ignored on the multiline area
				}
			};
			areaTxt.setFont(UIManager.getFont("TextField.font"));
			areaTxt.setLineWrap(false);
			areaTxt.setRows(3);
			areaTxt.setMinRows(2);
			areaTxt.setMaxRows(3);
			fText = areaTxt;
		} else 
		{
			fText = new JTextField();
		}
		setCustomEditor(fText);
		fText.setTransferHandler(fTransferHandler);

		// format numbers in the US locale without grouping, showing NaN as "NaN"
		fNumberFormat = NumberFormat.getInstance(Locale.US);
		fNumberFormat.setGroupingUsed(false);
		if (fNumberFormat instanceof DecimalFormat) 
		{
			DecimalFormatSymbols symbols = ((DecimalFormat) fNumberFormat).getDecimalFormatSymbols();
			// The default DecimalFormat NaN symbol would not parse back, but "NaN" is accepted by
			// Double.valueOf.
			symbols.setNaN("NaN");
			((DecimalFormat) fNumberFormat).setDecimalFormatSymbols(symbols);
		}
		// With 6 fraction digits, 1.0/3 displays and commits as 0.333333.
		setMaximumFractionDigits(6);
	}

	@Override
	public String getName() 
	{
		// This is null when the no-argument constructor left fText unset.
		return fText != null ? (fText.getName() + "." + getClass().getSimpleName()) : null;
	}
	
    public int getMaximumFractionDigits()
    {
    	return fNumberFormat.getMaximumFractionDigits();
    }
        
	public void setMaximumFractionDigits(int ndigits)
    {
		fNumberFormat.setMaximumFractionDigits(ndigits);
    }

	public int getRows() 
    {
        // A single-line field always reports one row.
        return fText instanceof JTextArea
                ? ((JTextArea) fText).getRows()
                : 1;
    }

	public void setRows(int i) 
    {
        if (fText instanceof JTextArea)
            ((JTextArea) fText).setRows(i);
    }

	@Override
	public String getToolTipText() 
	{
		return fText.getToolTipText();
	}

	@Override
	public void setToolTipText(String toolTipText) 
	{
		fText.setToolTipText(toolTipText);
	}

	@Override
	public void setDisplayedValue(Object aValue) 
	{
		String stringValue = ""; // lets try to avoid NullPointerException
		if (aValue == null)
			stringValue = "";
		else if (aValue == MIXED_VALUES)
			stringValue = (String) MIXED_VALUES; // MULTIPLE SELECTIONS CASE
		else if (aValue instanceof String)
			stringValue = (String) aValue;
		else if (aValue instanceof Integer)
			stringValue = Integer.toString(((Integer) aValue).intValue());
		else if (aValue instanceof Float)
			stringValue = fNumberFormat.format(((Float) aValue).floatValue());
		else if (aValue instanceof Double)
			stringValue = fNumberFormat.format(((Double) aValue).doubleValue());
		else if (aValue instanceof HGDouble)
			stringValue = String.valueOf(((HGDouble) aValue).getValue());
		else 
		{ // get the class of the array:
			String className = aValue.getClass().getName();
			// A String array class name looks like "[Ljava.lang.String;". Its elements are shown
			// one per line.
			if (className.startsWith("[L") && className.contains("String")) 
			{
				String[] startVal = (String[]) aValue;
				StringBuffer strBuff = new StringBuffer();
				for (int i = 0; i < startVal.length; i++) 
				{
					if (i > 0) 
					{
						strBuff.append('\n');
					}
					strBuff.append(startVal[i]);
				}
				stringValue = strBuff.toString();
			}
		}
		// Calling setText fires document remove and insert events and moves the caret. It is
		// skipped when the text is already shown.
		if (!stringValue.equals(fText.getText())) 
		{
			fText.setText(stringValue);
		}
		fPrevText = stringValue;
	}

	@Override
	public void addEditStoppedSupport() 
	{
		boolean focusLsnrInstalled = false;
		// Listeners are added only if missing, so repeated calls never stop one edit twice per
		// event.
		for (final FocusListener l : fText.getFocusListeners())
		{
			if (focusLsnr == l) 
			{
				focusLsnrInstalled = true;
				break;
			}
		}

		if (!focusLsnrInstalled)
			fText.addFocusListener(focusLsnr);

		boolean keyLsnrInstalled = false;
		for (final KeyListener l : fText.getKeyListeners()) 
		{
			if (enterLsnr == l) 
			{
				keyLsnrInstalled = true;
				break;
			}
		}

		if (!keyLsnrInstalled)
			fText.addKeyListener(enterLsnr);
	}

	private String[] fNullTitle = new String[0]; // no title case

	@Override
	public Object getDisplayedValue() 
	{
		String newText = fText.getText();
		Object newValue = newText;

		String className = null; // check for data type of the value first
		if (getPropertyType() == MLArrayRef.class) 
		{
			className = MLPropertyTypeConverter.lookupDataType(getPropertyName(), getValue().getClass().getName());
		} else 
		{
			className = getPropertyType().getName();
		}
		try
        {
			if (className.equals("double"))
				newValue = Double.valueOf(newText);
			else if (className.equals("float"))
				newValue = Float.valueOf(newText);
			else if (className.equals("int"))
				newValue = Integer.valueOf(newText);
			else if (className.startsWith("[L") && className.contains("String")) 
			{
				if (newText == null || newText.length() == 0)
					newValue = fNullTitle;
				else
					newValue = newText.split("\n", -1);
			} else if (className.equals("com.mathworks.hg.types.HGDouble"))
				newValue = new HGDouble(Double.valueOf(newText));

		} catch (NumberFormatException e) 
		{
			ErrorHandler.showSimpleError(
					MessageFormat.format(PropertyEditorResources.getBundle().getString("PropertyControl.error.parse"), newText),
					getTopLevelAncestor());
			// On bad input, the last good text is restored, focus returns to the field, and null
			// is returned.
			fText.setText(fPrevText);
			fText.requestFocus();
			newValue = null;
		}
		return newValue;
	}

	// Commits the edit and restores the TeX warning state when focus is lost.
	protected FocusListener focusLsnr = new FocusAdapter() 
	{
		@Override
		public void focusLost(final FocusEvent e) 
		{
			// A parse-error dialog raised while the edit is stopped can take focus from the field.
			// The flag keeps that second focus loss from stopping the edit again while the first
			// stop is still running.
			if (!fIgnoreEvents) 
			{
				fIgnoreEvents = true;
				propertyEditStopped();
				restoreTEXWarningState();
				fIgnoreEvents = false;
			}
		}
	};

	protected KeyAdapter enterLsnr = new KeyAdapter() 
	{ // indicate property editing is stopped when user hits 'Enter'.
        public void keyReleased(final KeyEvent e) 
        {
			if (fIgnoreEvents)
				return;

			// The multiline area has no Enter commit, because Enter inserts a line break there.
			// Each key release instead restarts a one-shot 500 ms timer, so the edit stops half a
			// second after the last key release.
			if (fEditor instanceof JTextArea) 
			{
				if (!timer.isRunning()) 
				{
					timer.start();
				} else 
				{
					timer.restart();
				}
				cacheTEXWarningState();
			}
			if (e.getKeyCode() == KeyEvent.VK_ENTER && !(fEditor instanceof JTextArea)) 
			{
				fIgnoreEvents = true;
				propertyEditStopped();
                // Consuming Enter keeps the surrounding UI, such as a table or dialog, from acting
                // on it as well.
                e.consume(); // suppress UI depandant response of Enter
				fIgnoreEvents = false;
			}
		}
	};

	/**
	 * This runs only once per editing session, until restoreTEXWarningState clears the flag. The
	 * cache stays null until the MATLAB-thread query returns, and it also stays null if the query
	 * fails. In either case the restore step leaves the warning as it is.
	 */
	protected void cacheTEXWarningState() 
	{
		if (!fTEXWarningDisabled) 
		{
			// Only do this if it hasn't already been done.
			fTEXWarningDisabled = true;

			// Reset cache to NULL to indicate that new worker is in progress.
			fTEXWarningCache = null;

			// Query and disable the warning on the MATLAB thread.
			((MatlabWorker<String>) new MatlabWorker<String>()
            {
            	@Override
            	public String runOnMatlabThread() 
				{
					try
                    {
                            String warningState = (String) Matlab.mtEval("getfield(warning('query','MATLAB:gui:latexsup:UnableToInterpretTeXString'),'state');", 1);
                        // only turn the warning off when it is on
                        if (warningState.equals("on"))
                            Matlab.mtEval("warning('off','MATLAB:gui:latexsup:UnableToInterpretTeXString')");
                        return warningState;
                    } catch (Exception e)
                    {
						return null;
					}
				}

				@Override
				public void runOnAWTEventDispatchThread(String warningState) 
				{
					if (warningState != null)
						fTEXWarningCache = warningState;
				}

			}).start();
		}
	}

	protected void restoreTEXWarningState() 
	{
		if (fTEXWarningDisabled) 
		{
			Matlab.whenMatlabIdle(new Runnable() 
			{
				public void run() 
				{
					// The flag is cleared only when MATLAB is idle. Until then, a new
					// cacheTEXWarningState call does nothing.
					fTEXWarningDisabled = false;
					if (fTEXWarningCache != null && fTEXWarningCache.equals("on")) 
					{
						try 
						{
							Matlab.mtEval("warning('on','MATLAB:gui:latexsup:UnableToInterpretTeXString')");
						} catch (Exception e) 
						{
							Log.log(e.toString());
						}
					}
				}
			});

		}
	}

	private final Timer timer = new Timer(0, new ActionListener() 
	{
		public void actionPerformed(final ActionEvent e) 
		{
			propertyEditStopped();
		}
	});

	/** Transfer handler used by text controls. */
	private TransferHandler fTransferHandler = new TextControlTransferHandler();

	/** Transfer handler used by text controls. */
	class TextControlTransferHandler extends TransferHandler 
	{
		/**
		 * Import the given stream data into this component.
		 */
		public boolean importData(final JComponent comp, final Transferable t) 
		{
			boolean imported = false;
			DataFlavor flavor = getFlavor(t.getTransferDataFlavors());
			if (flavor != null) 
			{
				InputContext ic = comp.getInputContext();
				if (ic != null) 
				{
					// Any pending input-method text is committed before the dropped or pasted text
					// is inserted.
					ic.endComposition();
				}

				try 
				{
					String value = null;
					if (t.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) 
					{
						// Only a single variable is replaced by its char value. Otherwise, or when
						// the lookup gives null, the plain string data (the variable name) is
						// inserted.
						SimpleVariableDefinition[] vars = MLDataFlavor.decodeSimpleVariableListFlavor(t);
						if (vars.length == 1)
							// if we have only one variable, use its value:
							value = getStringFromVars(vars[0]);

						if (value == null)
							// if not, use the variable name:
							value = (String) t.getTransferData(flavor);
					} else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) 
					{
						value = (String) t.getTransferData(DataFlavor.stringFlavor);
					}

					JTextComponent text = (JTextComponent) comp;
					text.replaceSelection(value);

					// Pasted text is committed at once, without waiting for Enter or focus loss.
					propertyEditStopped();
					imported = true;
				} catch (UnsupportedFlavorException ex) 
				{
					Log.log(ex.toString());
				} catch (IOException ex) 
				{
					Log.log(ex.toString());
				}
			}
			return imported;
		}

		/**
		 * Returns the string if it can be found in the workspace and is of type 'char',
		 * otherwise null
		 */
		private String getStringFromVars(final SimpleVariableDefinition objInfo) 
		{
			String result = null;
			MatlabWorkspaceModel wsModel = new MatlabWorkspaceModel();

			int classIndex = wsModel.CLASS();
			int valueIndex = wsModel.VALUE();
			int nrows = wsModel.getRecordCount();

			for (int i = 0; i < nrows; i++) 
			{
				String name = (String) wsModel.getValueAt(i, 0);
				if (objInfo.getVariable().equals(name)) {
					if ("char".equals((String) wsModel.getValueAt(i, classIndex))) 
					{
						String value = (String) wsModel.getValueAt(i, valueIndex);

						// sometimes the wsModel may need another update if the workspace has just changed
						if ("".equals(value)) 
						{
							try 
							{
								Thread.sleep(20); // wait a bit
							} catch (InterruptedException e) 
							{
								Log.log(e.toString());
							}
							value = (String) wsModel.getValueAt(i, valueIndex);
						}

						// Quotes become spaces and are then trimmed, so "'abc'" gives "abc".
						value = value.replace('\'', ' ');
						value = value.trim();
						result = value;
						break;
					}
				}
			}
			// This runs on every path out of the loop, including when no variable matches.
			wsModel.unregisterInterests();

			return result;
		}

		/**
		 * Indicates whether or not this component can accept the given flavor prior to
		 * the import.
		 */
		public boolean canImport(final JComponent comp, final DataFlavor flavors[]) 
		{
			// Only string data is accepted, and only into an editable, enabled field.
			return ((JTextComponent) comp).isEditable() && ((JTextComponent) comp).isEnabled() && getFlavor(flavors) != null;
		}

		/**
		 * Causes a transfer to the clipboard to be performed.
		 */
		public void exportToClipboard(final JComponent comp, final Clipboard clip, final int action) 
		{
			if (comp instanceof JTextComponent) 
			{
				JTextComponent text = (JTextComponent) comp;

				int p0 = text.getSelectionStart();
				int p1 = text.getSelectionEnd();

				// An empty selection leaves the clipboard unchanged.
				if (p0 != p1) 
				{
					try 
					{
						Document doc = text.getDocument();
						String srcData = doc.getText(p0, p1 - p0);
						StringSelection contents = new StringSelection(srcData);

						// set the clipboard contents
						clip.setContents(contents, null);

						// MOVE is the cut case, and the selection is removed only after it is on
						// the clipboard.
						if (action == MOVE) 
						{
							doc.remove(p0, p1 - p0);
						}
					} catch (BadLocationException ex) 
					{
						Log.log(ex.toString());
					}
				}
			}
		}

		/**
		 * Returns a string flavor if it exists.
		 */
		private DataFlavor getFlavor(final DataFlavor[] flavors) 
		{
			if (flavors != null) 
			{
				for (DataFlavor flavor : flavors) 
				{
					if (flavor.equals(DataFlavor.stringFlavor)) 
					{
						return flavor;
					}
				}
			}
			return null;
		}
	}
}
