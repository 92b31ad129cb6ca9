/*
 * Models a test step that writes one or more commands to an instrument. It keeps an ordered list
 * of InstrWriteArgs rows, and each row holds a command type, a format, the command text, an
 * optional parameter variable and a post-step delay. Every list change (replace, add, remove,
 * move) and every forwarded row change fires an indexed "commandArgs" event; the nested
 * customizer's table editor listens for it and replays it on the Swing event thread.
 * writeSequenceCode emits the instrument connection and then one script block per row, while load
 * and save map rows to and from "Command" XML children. The constructor always seeds one empty
 * row, so load fills row 0 first and appends a row only before each further Command node.
 */
package com.mathworks.toolbox.instrument.stw.step;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.instrument.stw.param.InstrVar;
import com.mathworks.toolbox.stw.AnnotativeObject;
import com.mathworks.toolbox.stw.Node;
import com.mathworks.toolbox.stw.STWFileReader;
import com.mathworks.toolbox.stw.STWFileWriter;
import com.mathworks.toolbox.stw.event.IndexedPropertyChangeEvent;
import com.mathworks.toolbox.stw.param.AbstractVariable;
import com.mathworks.toolbox.stw.param.NullParam;
import com.mathworks.toolbox.stw.step.Test;
import com.mathworks.toolbox.stw.step.TestManager;
import com.mathworks.toolbox.stw.studio.DefaultCustomizer;
import com.mathworks.toolbox.stw.studio.Util;
import com.mathworks.toolbox.stw.studio.propeditors.AbstractTableEditor;
import com.mathworks.toolbox.stw.studio.propeditors.EnumEditor;
import com.mathworks.toolbox.stw.studio.propeditors.ParamSelector;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableColumn;

import org.w3c.dom.Element;

/**
 *
 *  Use the InstrWrite step to write commands to an instrument. Enter a
 *  single command or an array of commands to write to the instrument 
 *  object. Specify a delay to pause test execution after the command has 
 *  been executed.
 *  
 */
public class InstrWriteStep extends InstrAbstractStep implements PropertyChangeListener {
    
    /**
     * Ordered rows of this step; a row's position here is the index carried by every
     * IndexedPropertyChangeEvent fired below and the row number shown in the table editor. Each
     * row gets this step added as a listener when it enters the list.
     */
    private Vector fCmdArgs = new Vector();
    
    /**
     * Identifies invalid InstrWriteArgs that belong to this step. 
     */
    private AnnotativeObject.AnnotativeState fCmdArg_ErrorState = new AnnotativeObject.AnnotativeState(AnnotativeObject.ERROR);
    
    /**
     * Constructor
     */
    public InstrWriteStep() {
        super();
        
        setCustomizer(new InstrWriteStepCustomizer());
        // These registrations let the customizer's propertyChange resync the instrument selector
        // and refresh its error border when the step's name or instrument changes.
        addPropertyChangeListener("name", (InstrWriteStepCustomizer)fCustomizer);
        addPropertyChangeListener("instrument", (InstrWriteStepCustomizer)fCustomizer);
        
        // Icons are looked up relative to this class and stored under the keys errorIcon and
        // readyIcon.
        putIcon("errorIcon", new ImageIcon(this.getClass().getResource("resources/InstrWriteStepError.gif")));
        putIcon("readyIcon", new ImageIcon(this.getClass().getResource("resources/InstrWriteStep.gif")));
        
        // Initialize the InstrWriteArgs error state and listen for property changes.
        fCmdArg_ErrorState.setPropertyName("commandArgs");
        // Seeds the list with one empty row, which load relies on for the first Command node. The
        // customizer was built above, so its table editor already listens for commandArgs and
        // receives this add event.
        addCommandArgs();
    }
    
    /**
     * Return a user-friendly name for this class. 
     */
    public static String getDisplayName() {
        // Reads the label from the shared step resource bundle under the key
        // InstrWrite.StepType.Value.
        return InstrAbstractStep.fInstrStepResources.getString("InstrWrite.StepType.Value");
    }
    
    /**
     * Associate different commands to this object.
     */ 
    public void setCommandArgs(int index, InstrWriteArgs newValue) {
        // An index out of range throws here, before anything changes. The old row stops notifying
        // this step and the new one starts, then one event with code 0 carries both rows at the
        // same index.
        InstrWriteArgs oldValue = (InstrWriteArgs)fCmdArgs.elementAt(index);
        oldValue.removePropertyChangeListener(this);
        fCmdArgs.setElementAt(newValue, index);
        newValue.addPropertyChangeListener(this);
        firePropertyChange(
                new IndexedPropertyChangeEvent(
                        this, 
                       "commandArgs", 
                        oldValue, 
                        newValue, 
                        index,
                        0));
    }
    /**
     * Positional access with no bounds check; an invalid index throws.
     */
    public InstrWriteArgs getCommandArgs(int index) {
        return (InstrWriteArgs)fCmdArgs.elementAt(index);
    }
    /**
     * Returns an array copied from the vector, so a caller looping over it is unaffected by later
     * list changes; the row objects themselves are shared.
     */
    public InstrWriteArgs[] getCommandArgs() {
        InstrWriteArgs[] vals = new InstrWriteArgs[fCmdArgs.size()];
        fCmdArgs.copyInto(vals);
        return vals;
    }
    /**
     * Appends a fresh row, subscribes to it, and fires code 1 with a null old value at index size
     * - 1, so the constructor's first row is announced at index 0.
     */
    public InstrWriteArgs addCommandArgs() {
        InstrWriteArgs arg = new InstrWriteArgs();
        fCmdArgs.add(arg);
        arg.addPropertyChangeListener(this);
        firePropertyChange(
                new IndexedPropertyChangeEvent(
                        this, 
                        "commandArgs", 
                        null, 
                        arg, 
                        fCmdArgs.size() - 1,
                        1));
        return arg;
    }
    /**
     * An index out of range is ignored silently. The removal event (code 2, with the removed row
     * as old value) fires before the row is destroyed, and a failure in destroy is shown in an
     * error dialog instead of being thrown.
     */
    public void removeCommandArgs(int index) {
        if (index < 0 || index >= fCmdArgs.size()) {
            return;
        }
        InstrWriteArgs arg = (InstrWriteArgs)fCmdArgs.remove(index);
        firePropertyChange(
                new IndexedPropertyChangeEvent(
                        this, 
                        "commandArgs", 
                        arg, 
                        null, 
                        index,
                        2));
        try {
            arg.destroy();
        } catch (Throwable ex) {
            Util.showErrDialog(ex, null);
        }
    }
    /**
     * Both indices must be valid and distinct, otherwise nothing happens. Removing and then
     * inserting at toIndex places the row at toIndex in the final list; for example, moving 0 to 2
     * in [a,b,c] gives [b,c,a]. The event carries the two indices as Integer old and new values,
     * with index -1 and code 3.
     */
    public void moveCommandArgs(int fromIndex, int toIndex) {
        if (fromIndex < 0 || fromIndex >= fCmdArgs.size()) {
            return;
        }
        if (toIndex < 0 || toIndex >= fCmdArgs.size()) {
            return;
        }
        if (fromIndex == toIndex) {
            return;
        }
        Object obj = fCmdArgs.remove(fromIndex);
        fCmdArgs.insertElementAt(obj, toIndex);
        
        firePropertyChange(
                new IndexedPropertyChangeEvent(
                        this,
                        "commandArgs",
                        new Integer(fromIndex),
                        new Integer(toIndex),
                        -1,
                        3));
    }
    
    /**
     * Write the Matlab script (m-file) associated with this step.
     */
    public void writeSequenceCode(Writer writer) throws IOException {
        // Write the instrument connection.
        writer.write(super.getInstrumentMcode());            

        // Write the command(s) line by line.
        for (int i = 0; i < fCmdArgs.size(); i++) {
            // Blocks are written in list order and all reuse the same tmpVar fields, so each block
            // overwrites the instrcmd and instrparam values left by the previous one.
            writer.write(getCommandLine(i));
        }
    }
    
    /**
     * Builds the script block for one row in three parts: an assignment of tmpVar.instrcmd, an
     * assignment of tmpVar.instrparam, and then the write call, whose argument order depends on
     * ASCII or binary type and which is followed by an optional pause line.
     */
    private String getCommandLine(int ix) {
        // Construct the command string the appropriate Matlab command.
        String cmdcode;
        // This string value is written as-is as the name of the function called in the generated
        // script.
        String commandtype = getCommandArgs(ix).getCommandType().stringValue();
        String sTab = new String("");
        String sFormat = getCommandArgs(ix).getCommandFormat().toString();
        
        // Get the pause time.
        // If a pause esists, then construct the pause line.
        String sTime = getCommandArgs(ix).getPostStepDelay().trim();
        // A blank delay adds no pause line; a delay of 0.5 becomes "pause(0.5);" plus a newline,
        // appended after the write call.
        if (sTime.compareTo("") != 0) {
            sTime = new StringBuffer().append("pause(").append(sTime).append(");\n").toString();
        }   

        // Single quotes are doubled so the text fits inside a quoted literal. A command of it's
        // becomes instrcmd = 'it''s ', including the trailing space added before the closing
        // quote.
        String sSend = Node.stringReplace(getCommandArgs(ix).getCommand(), "'", "''");
        // A null parameter leaves sSet empty, which selects the branches below that emit an empty
        // instrparam and, in binary mode, the call without it.
        AbstractVariable vSend = getCommandArgs(ix).getParam();
        String sSet = "";
        if (vSend != null) {
            sSet = vSend.toString();
        }
        
        // Each instrcmd data is broadcasted through a structure which serves
        // as the input to Matlab. The resulting code is part of the 'automated' 
        // testing code generated by the STW toolbox.
        
        // Write the 'command' data (user input).
        if (sSend.compareTo("") != 0)
            cmdcode = new StringBuffer().
                      append(sTab).
                      append(tmpVar).
                      append(".instrcmd = '").
                      append(sSend).
                      append(" ';\n").toString();
        else {
            // An empty command still assigns an empty literal, so instrcmd exists before the write
            // call reads it; the two appends yield "tmpVar.instrcmd = '';".
            cmdcode = new StringBuffer().
                      append(sTab).append(tmpVar).
                      append(".instrcmd = ").toString();
            cmdcode = new StringBuffer().
                      append(cmdcode).
                      append("'';\n").toString();
        }
        // The parameter text is evaluated at run time through eval of a quoted string, so its
        // quotes are doubled as well; a variable text of x yields instrparam = eval('x');.
        if (sSet.compareTo("") != 0)
            cmdcode = new StringBuffer().
                      append(cmdcode).
                      append(tmpVar).
                      append(".instrparam = eval('").
                      append(Node.stringReplace(sSet, "'", "''")).
                      append("');\n").toString();
        else {
            // With no parameter, instrparam is an empty string, so the concatenation [instrcmd
            // instrparam] in the ASCII call still holds only the command.
            cmdcode = new StringBuffer().
                      append(cmdcode).
                      append(tmpVar).
                      append(".instrparam = '';\n").toString();
        }
        
        // We distinguish between the command types in two ways.
        // When sending a command in Ascii mode, the format is passed first and the
        // command and the input data are combined as [instrcmd instrparam].
        // In 'binary' mode, we send the data as a variable [instrcmd instrparam]
        // followed by the format.
        
        // Write the command. 
        if (getCommandArgs(ix).getCommandType() == InstrCmdWrite.ASCII) {  // Ascii Mode
            // For ASCII formats whose integer value is below 3, the script converts a numeric
            // instrcmd to text with num2str before concatenation; the other ASCII formats skip
            // this step. The cast assumes that an ASCII row holds an InstrCmdFmtStr format.
            if (((InstrCmdFmtStr)getCommandArgs(ix).getCommandFormat()).intValue() < 3){
                    cmdcode = new StringBuffer().
                              append(cmdcode).
                              append("if isnumeric(").
                              append(tmpVar).
                              append(".instrcmd);\n").toString();
                    cmdcode = new StringBuffer().
                              append(cmdcode).
                              append(tmpVar).
                              append(".instrcmd = num2str(").
                              append(tmpVar).
                              append(".instrcmd);\n").toString();
                    cmdcode = new StringBuffer().
                              append(cmdcode).
                              append("end\n").toString();
                    // The parameter conversion is emitted only when a parameter exists, since
                    // instrparam is otherwise already an empty string.
                    if (sSet.compareTo("") != 0) {
                        cmdcode = new StringBuffer().
                                  append(cmdcode).
                                  append("if isnumeric(").
                                  append(tmpVar).
                                  append(".instrparam);\n").toString();
                        cmdcode = new StringBuffer().
                                  append(cmdcode).
                                  append("  ").
                                  append(tmpVar).
                                  append(".instrparam = num2str(").
                                  append(tmpVar).
                                  append(".instrparam);\n").toString();
                        cmdcode = new StringBuffer().
                                   append(cmdcode).
                                   append("end\n").toString();
                    }
            }   
                    
            // ASCII call shape: function(instrument, 'format', [instrcmd instrparam]). The format
            // comes before the data, and the pause line, if any, follows.
            cmdcode = new StringBuffer().
                      append(cmdcode).
                      append(commandtype).
                      append("(").
                      append(tmpVar).
                      append(".Instrument, ").
                      append("'").
                      append(sFormat).
                      append("', [").
                      append(tmpVar).
                      append(".instrcmd  ").
                      append(tmpVar).
                      append(".instrparam]); \n").
                      append(sTime).toString();
        
        } else {  // Binary Mode
                // Binary call shape puts the data before the format. With a parameter the data is
                // [instrcmd instrparam]; without one it is instrcmd alone.
                if (sSet.compareTo("") != 0)// We need parameters for this command.
                        cmdcode = new StringBuffer().
                                  append(cmdcode).
                                  append(commandtype).
                                  append("(").
                                  append(tmpVar).
                                  append(".Instrument, ").
                                  append("[").
                                  append(tmpVar).
                                  append(".instrcmd  ").
                                  append(tmpVar).
                                  append(".instrparam]").
                                  append(", '").
                                  append(sFormat).
                                  append("'); \n").
                                  append(sTime).toString();
                else                              // This is a general command with no parameters
                        cmdcode = new StringBuffer().
                                  append(cmdcode).
                                  append(commandtype).
                                  append("(").
                                  append(tmpVar).
                                  append(".Instrument, ").
                                  append(tmpVar).
                                  append(".instrcmd, ").
                                  append("'").
                                  append(sFormat).
                                  append("'); \n").
                                  append(sTime).toString();
        }
        
        return cmdcode;
    }
    
    /**
     * PropertyChangeListener interface
     */
    public void propertyChange(PropertyChangeEvent e) {
        try {
            super.propertyChange(e);
            
            // Every row change except "variable" is republished as a commandArgs event with code 0
            // at the row's current index, with a clone of the row as old value and the row itself
            // as new value. The cast assumes the source is one of this step's InstrWriteArgs rows.
            if (!"variable".equals(e.getPropertyName())) {
                firePropertyChange(
                        new IndexedPropertyChangeEvent(
                            this, 
                            "commandArgs", 
                            ((InstrWriteArgs)e.getSource()).clone(), 
                            e.getSource(), 
                            fCmdArgs.indexOf(e.getSource()),
                            0));
            }
            
            // Only "state" changes re-evaluate the step-level error state.
            if ("state".compareTo(e.getPropertyName()) == 0) {
                checkArgsForError();
            }
        } catch (Throwable t) {
            // Any throwable, checked or not, is rethrown unchanged, because propertyChange cannot
            // declare checked exceptions.
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Check to see if one of the args are error or not. If so, then turn this node
     * into an error.
     */ 
    private void checkArgsForError() {
        // The step counts as in error while at least one row reports isError. The first erroneous
        // row adds the shared error state and ends the scan; with no rows, or no erroneous row,
        // the state is removed.
        InstrWriteArgs[] args = getCommandArgs();
        for (int i = 0; i < args.length; i++) {
            if (args[i].isError()) {
                addState(fCmdArg_ErrorState);
                return;
            }
        }
        removeState(fCmdArg_ErrorState);
    }
    
    /**
     * Destructor
     */
    public void destroy() throws Throwable {
        // Rows are destroyed before the superclass. A throw from any row stops the loop and skips
        // super.destroy.
        for (Enumeration e = fCmdArgs.elements(); e.hasMoreElements();) {
            ((InstrWriteArgs)e.nextElement()).destroy();
        }
        super.destroy();
    }
    
    /**
     * Load from file
     */
    public void load(Test parent, org.w3c.dom.Node node) {
        super.load(parent, node);
        
        // Load a list of commands for this step.
        org.w3c.dom.Node command = STWFileReader.getNode(node, "Command");
        
        org.w3c.dom.Node element = null;
        
        int i = 0;
        // Each Command child is detached from node as it is read, so the next getNode call finds
        // the following one, and the loop ends when none remain. With three Command nodes, row 0
        // is filled, then rows 1 and 2 are each added and filled.
        while (command != null) {
            element = node.removeChild(command);
            
            // Now display these commands on the GUI.
            InstrWriteArgs args = getCommandArgs(i);
            
            // CommandType text is parsed as an int outside any try, so non-numeric text throws
            // NumberFormatException and ends the load.
            int enum_value = new Integer(STWFileReader.getValue(element, "CommandType")).intValue();
            try {
            // The enumeration class is resolved through the system class loader. Any failure is
            // shown in a dialog and loading goes on with the format field.
            args.setCommandType(
                    (InstrCmdWrite)(InstrCmdWrite
                            .enum_(
                                    ClassLoader.getSystemClassLoader().loadClass("com.mathworks.toolbox.instrument.stw.step.InstrCmdWrite"), 
                                    enum_value)));
            } catch (Exception e) {
                Util.showErrDialog(e, null);
            }

            // A type value of 0 reads the stored format integer against InstrCmdFmtStr; any other
            // value reads it against InstrCmdFmtBin.
            int format_value = new Integer(STWFileReader.getValue(element, "CommandFormat")).intValue();
            // The format enumeration depends on the command type.
            if (enum_value == 0) {
                try {
                args.setCommandFormat(
                (InstrCmdFmtStr.enum_(
                    ClassLoader.getSystemClassLoader().loadClass("com.mathworks.toolbox.instrument.stw.step.InstrCmdFmtStr"),
                    format_value)));
                } catch (Exception e) {
                    Util.showErrDialog(e, null);
                }
            } else {
                try {
                args.setCommandFormat(
                        (InstrCmdFmtBin.enum_(ClassLoader.getSystemClassLoader().loadClass("com.mathworks.toolbox.instrument.stw.step.InstrCmdFmtBin"),
                                format_value)));
                } catch (Exception e) {
                    Util.showErrDialog(e, null);
                }
            }
            
            args.setCommand(STWFileReader.getValue(element, "Command"));
            
            // The saved handle is resolved to a node under parent through the TestManager. An
            // absent or empty handle, or a lookup that returns null, gives the row a NullParam
            // rather than null.
            String param = STWFileReader.getValue(element, "VariableHandle");
            Node test = null;
            if (param != null && "".compareTo(param) != 0) {
                test = TestManager.getTestManager().findNode(parent, param);
            }            
            args.setParam(test == null ? new NullParam() : (AbstractVariable)test);
            args.setPostStepDelay(STWFileReader.getValue(element, "Pause"));
            
            command = STWFileReader.getNode(node, "Command");
            
            if (command != null) {
                addCommandArgs();
                i++;
            }
        }
    }
    
    /**
     * Save to file
     */
    public Element save(STWFileWriter writer, Element element) {
        // Writes one Command child per row, in list order, using the same five field names that
        // load reads back.
        Element nElement = super.save(writer, element);
        InstrWriteArgs[] args = getCommandArgs();
        Element elem = null;
        // Save the command(s) individually
        for (int index = 0; index < args.length; index++) {
            elem = writer.addNode(nElement, "Command");
            writer.addNode(elem, "CommandType", args[index].getCommandType().intValue());
            // The format is written through the Enum base type, since a row may hold either format
            // enumeration.
            writer.addNode(elem, "CommandFormat", ((com.mathworks.toolbox.stw.enum_.Enum)args[index].getCommandFormat()).intValue());
            writer.addNode(elem, "Command", args[index].getCommand());
            // getHandle is called on every row's parameter, so each row must hold a non-null
            // parameter when saved.
            writer.addNode(elem, "VariableHandle", args[index].getParam().getHandle());
            writer.addNode(elem, "Pause", args[index].getPostStepDelay());
        }
        
        // ClassPath records this class's fully qualified name next to the commands.
        String strClassPath = InstrWriteStep.class.getName();
        writer.addNode(nElement, "ClassPath", strClassPath);
        
        return element;
    }
    
    /**
     * Rethrows the given throwable without wrapping it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked throwable leave without being wrapped. The
        // declared RuntimeException return is never produced; it only lets callers write "throw
        // sneakyThrow(t)".
        throw (T) thrown;
    }
    
    /**
     * Customizer for the InstrWriteStep class
     */
    public class InstrWriteStepCustomizer extends DefaultCustomizer {
	/**
	 * Instrument selector; its combo box is the visible editor and the source of setInstrument
	 * calls.
	 */
	private ParamSelector fInstrumentEditor = null;
	private MJComboBox fInstrumentComboBox = null;
	/**
	 * Table editor for the rows; it receives the step's commandArgs events.
	 */
	private InstrWriteArgsEditor fInstrWriteArgsEditor;
	
	/**
	 * Contructor
	 */
	public InstrWriteStepCustomizer() {
            super(InstrWriteStep.this, false);
            setName("InstrWriteStepCustomizer");
            
            // The instrument editor only supports instrument variables
            HashMap map = new HashMap();
            map.put(InstrVar.getDisplayName(), InstrVar.class);
            fInstrumentEditor = new ParamSelector(map);
            fInstrumentComboBox = ((MJComboBox)fInstrumentEditor.getCustomEditor());
            fInstrWriteArgsEditor = new InstrWriteArgsEditor();
            
            // Listen for property changes...
            InstrWriteStep.this.addPropertyChangeListener("commandArgs", fInstrWriteArgsEditor);
            
            // The combo box's initial border is stored as a client property, so updateBorder can
            // restore it after showing the error border.
            fInstrumentComboBox.putClientProperty("OriginalBorder", fInstrumentComboBox.getBorder());
            // Choosing an entry writes the selected variable straight back to the step's
            // instrument property.
            fInstrumentComboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setInstrument((AbstractVariable)fInstrumentEditor.getValue());
                }
            });
            // The initial selection and border reflect the step's current instrument.
            fInstrumentEditor.setValue(getInstrument());
            updateBorder();
            
            // Construct the GUI...
            Util.addComponent(
                    this, 
                    Util.constructLabel("InstrWrite.Instrument", fInstrStepResources), 
                    0, 
                    2, 
                    0D, 
                    0D, 
                    1, 
                    1, 
                    GridBagConstraints.NONE, 
                    new Insets(3, 0, 0, 0), 
                    GridBagConstraints.WEST);
            Util.addComponent(
                    this, 
                    fInstrumentComboBox, 
                    0, 
                    3, 
                    1D, 
                    0D, 
                    1, 
                    1, 
                    GridBagConstraints.HORIZONTAL, 
                    new Insets(3, 0, 0, 0), 
                    11);
            Util.addComponent(
                    this, 
                    fInstrWriteArgsEditor.getCustomEditor(), 
                    0, 
                    4, 
                    1.0, 
                    1.0, 
                    1, 
                    1, 
                    GridBagConstraints.BOTH, 
                    new Insets(6, 0, 0, 0), 
                    11);
	}

	/**
	 * PropertyChangeListener interface
	 */
	public void propertyChange(PropertyChangeEvent e){
		// Only "instrument" events resync the selector, while every event this customizer receives
		// refreshes the border.
		super.propertyChange(e);
		if (e.getPropertyName().compareTo("instrument") == 0) {
			fInstrumentEditor.setValue(getInstrument());
		}
		updateBorder();
	}
	
    /**
     * Updates the border on the editor.
     */ 
	private void updateBorder() {
		// The error border shows when the chosen instrument variable is itself in error or when
		// the step flags its "instrument" property; the tooltip then takes the step's message for
		// that property.
		if (getInstrument().isError() || InstrWriteStep.this.isError("instrument")) {
			fInstrumentComboBox.setBorder(Util.getErrorBorder());
			fInstrumentComboBox.setToolTipText(InstrWriteStep.this.getErrorMessage("instrument"));
		} else {
		    
			// The border saved in the constructor is restored and the tooltip is cleared.
			fInstrumentComboBox.setBorder((Border)fInstrumentComboBox.getClientProperty("OriginalBorder"));
			fInstrumentComboBox.setToolTipText("");
        }
    }
	
    /**
     * Destructor
     */
    public void destroy() throws Throwable {
        // Releases the selector and the table editor before the superclass.
        fInstrumentEditor.destroy();
        fInstrWriteArgsEditor.destroy();
        super.destroy();
    }
    
    /**
     * PropertyEditor for commandArgs property.
     */
    private class InstrWriteArgsEditor extends AbstractTableEditor implements PropertyChangeListener {
        
        private ParamSelector fParamSelector = null;
        
        /**
         * Constructor
         */
        public InstrWriteArgsEditor() {
            super("InstrWriteArgsEditor", 5);
            
            AbstractTableEditor.EnumCellRenderer enumRenderer = new AbstractTableEditor.EnumCellRenderer(this);
            AbstractTableEditor.StringCellRenderer stringRenderer = new AbstractTableEditor.StringCellRenderer(this);
            
            // Kept as a field because dofinalize destroys it; the other cell editors below are not
            // kept.
            fParamSelector = new ParamSelector();
            
            // The type and format columns each get their own EnumEditor instance.
            AbstractTableEditor.EnumCellEditor enumTypeEditor = new AbstractTableEditor.EnumCellEditor(this, new EnumEditor());
            AbstractTableEditor.EnumCellEditor enumFormatEditor = new AbstractTableEditor.EnumCellEditor(this, new EnumEditor());
            AbstractTableEditor.StringCellEditor stringEditor = new AbstractTableEditor.StringCellEditor(this);
            AbstractTableEditor.EnumCellEditor enumParamEditor = new AbstractTableEditor.EnumCellEditor(this, fParamSelector);
            AbstractTableEditor.StringCellEditor stringDelayEditor = new AbstractTableEditor.StringCellEditor(this);
            
            // Model indices 0 to 4 map to type, format, command, parameter and delay, matching the
            // switch cases in getCellObject and setCellObject.
            TableColumn typeCol = new TableColumn(
                    0, 
                    125, 
                    enumRenderer, 
                    enumTypeEditor);
            TableColumn formatCol = new TableColumn(
                    1, 
                    100, 
                    enumRenderer, 
                    enumFormatEditor);
            TableColumn cmdCol = new TableColumn(
                    2, 
                    165, 
                    stringRenderer, 
                    stringEditor);
            TableColumn paramCol = new TableColumn(
                    3, 
                    165, 
                    enumRenderer, 
                    enumParamEditor);
            // This column, index 4, edits the post-step delay text.
            TableColumn readyToExecuteCol = new TableColumn(
                    4, 
                    100, 
                    stringRenderer, 
                    stringDelayEditor);
            
            typeCol.setHeaderValue(fInstrStepResources.getString("InstrWrite.CmdType.Name"));
            formatCol.setHeaderValue(fInstrStepResources.getString("InstrWrite.CmdFormat.Name"));
            cmdCol.setHeaderValue(fInstrStepResources.getString("InstrWrite.Cmd.Name"));
            paramCol.setHeaderValue(fInstrStepResources.getString("InstrWrite.Param.Name"));
            readyToExecuteCol.setHeaderValue(fInstrStepResources.getString("InstrWrite.Delay.Name"));

            addColumn(typeCol);
            addColumn(formatCol);
            addColumn(cmdCol);
            addColumn(paramCol);
            addColumn(readyToExecuteCol);
            setColumnModel();
            
            createDefaultToolBar();
        }
        
        /**
         * Destructor
         */
        public void destroy() {
            // Swing state is touched only on the event dispatch thread. Off that thread the
            // cleanup is queued, so destroy may return before it runs, and any failure is shown in
            // a dialog.
            if (SwingUtilities.isEventDispatchThread())
                dofinalize();
            else
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            dofinalize();
                        } catch (Throwable t) {
                            Util.showErrDialog(t, null);
                        }
                    }
                });
        }
        
        /**
         * dofinalize
         */
        private void dofinalize(){
            // Stops any open cell edit and clears the selection before releasing the parameter
            // selector.
            stopEditing();
            fTable.clearSelection();
            fParamSelector.destroy();
        }
        
        /**
         * Each row stores its InstrWriteArgs in model column 0; an index at or past the row count
         * returns null.
         */
        public Object getValueAt(int rowIndex) {
            if (rowIndex < fTableModel.getRowCount()) {
                return fTableModel.getValueAt(rowIndex, 0);
            }
            return null;
        }
        
        /**
         * Editing is stopped in every case. A null value or an index past the row count then
         * leaves the table unchanged; otherwise column 0 is replaced and a one-row update is
         * fired.
         */
        public void setValueAt(int rowIndex, Object val) {
            stopEditing();
            if (rowIndex < fTableModel.getRowCount() && val != null) {
                InstrWriteArgs item = (InstrWriteArgs)val;
                fTableModel.setValueAt(item, rowIndex, 0);
                fTableModel.fireTableRowsUpdated(rowIndex, rowIndex);
            }
        }
        
        /**
         * Appends a row and fires an insert for its index; for example, growing to three rows
         * announces index 2.
         */
        public void addValue(Object val) {
            InstrWriteArgs item = (InstrWriteArgs)val;
            fTableModel.addRow(new Object[] {item });
            fTableModel.fireTableRowsInserted(fTableModel.getRowCount() - 1, fTableModel.getRowCount() - 1);
        }

        /**
         * Clears all rows and refills them from the array in order; any value other than null or
         * an InstrWriteArgs[] is rejected.
         */
        public void setValue(Object val) {
            if (val != null && !(val instanceof InstrWriteArgs[])) {
                throw new IllegalArgumentException();
            }
            stopEditing();
            fTableModel.setRowCount(0);
            InstrWriteArgs[] items = (InstrWriteArgs[])val;
            for (int i = 0; i < items.length; i++) {
                InstrWriteArgs item = items[i];
                fTableModel.addRow(new Object[] { item });
            }
        }
        
        /**
         * PropertyChangeListener interface
         */
        public void propertyChange(PropertyChangeEvent e) {
            // Only indexed commandArgs events are handled. Each is passed to updateTable on the
            // event dispatch thread, whatever thread fired it.
            if ("commandArgs".compareTo(e.getPropertyName()) == 0 && 
                    (e instanceof IndexedPropertyChangeEvent)) {
                
                final IndexedPropertyChangeEvent indexedEvent = (IndexedPropertyChangeEvent)e;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateTable(indexedEvent, fTable);
                    }
                });
            }
        }
        
        /**
         * Implementation of AbstractTableEditor
         */
        protected void addRowObject() {
            // Toolbar actions change the step's list rather than the table, and the resulting
            // commandArgs events come back through propertyChange above to update the rows.
            addCommandArgs();
        }
        protected void moveRowObject(int oldRowIndex, int newRowIndex) {
            moveCommandArgs(oldRowIndex, newRowIndex);
        }
        protected void removeRowObject(int rowIndex) {
            removeCommandArgs(rowIndex);
        }
        protected Object getCellEditorObject(int row, int col, JComponent ed){
            return getCellObject(row,col,ed);
        }
        /**
         * Cell values are read from the step's list, not from the table model. The tooltip is
         * cleared first so an earlier message does not linger, and columns 3 and 4 add an error
         * border and message when the row flags "param" or "postStepDelay". A row out of range
         * yields null.
         */
        protected Object getCellObject(int rowIndex, int colIndex, JComponent rendererOrEditor) {
            InstrWriteArgs item = null;
            Object value = null;
            
            rendererOrEditor.setToolTipText("");
            if (rowIndex < 0 || rowIndex >= fCmdArgs.size()) {
                return value;
            }
            item = getCommandArgs(rowIndex);
            switch(colIndex){
                case 0:
                    value = item.getCommandType();
                    break;
                case 1:
                    value = item.getCommandFormat();
                    break;
                case 2:
                    value = item.getCommand();
                    break;
                case 3:
                    value = item.getParam();
                    if( item.isError("param") ){
                        rendererOrEditor.setBorder(Util.getErrorBorder());
                        rendererOrEditor.setToolTipText(item.getErrorMessage("param"));
                    }
                    break;
                case 4:
                    value = item.getPostStepDelay();
                    if( item.isError("postStepDelay") ){
                        rendererOrEditor.setBorder(Util.getErrorBorder());
                        rendererOrEditor.setToolTipText(item.getErrorMessage("postStepDelay"));
                    }
                    
                    break;
            }
            return value;
        }
        /**
         * Writes an editor's value back into the row: combo box columns 0, 1 and 3 take the
         * selected item, and text columns 2 and 4 take the text. A row out of range is ignored,
         * and the casts assume each column's editor component.
         */
        protected void setCellObject(int rowIndex, int colIndex, JComponent editor) {
            InstrWriteArgs item = null;
            Object value = null;
            if (rowIndex < 0 || rowIndex >= fCmdArgs.size()) {
                return;
            }
            item = getCommandArgs(rowIndex);
            switch(colIndex){
                case 0:
                    item.setCommandType((InstrCmdWrite)((MJComboBox)editor).getSelectedItem());
                    break;
                case 1:
                    // No cast is applied, since the selection may belong to either format
                    // enumeration.
                    item.setCommandFormat(((MJComboBox)editor).getSelectedItem());
                    break;
                case 2:
                    item.setCommand((String)((MJTextField)editor).getText());
                    break;
                case 3:
                    item.setParam((AbstractVariable)((MJComboBox)editor).getSelectedItem());
                    break;
                case 4:
                    item.setPostStepDelay((String)((MJTextField)editor).getText());
                    break;
            }
        }
    }
    }
	
}
