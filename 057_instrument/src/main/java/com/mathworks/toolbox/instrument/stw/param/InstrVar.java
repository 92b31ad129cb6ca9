/*
 * Wraps an instrument object as a named test resource and tracks it by its unique creation time,
 * so the binding can be restored after a save and load or after the instrument is recreated.
 * setInstrument is the one place that swaps the instrument, switches the "instrument" error state
 * and fires the "instrument" property change. The private customizer listens for that change to
 * refresh its combo box, and its combo box listener calls setInstrument in turn. Instrument add
 * and delete events, and load when off the event thread, pass setInstrument to the Swing event
 * thread with invokeLater. save writes the creation time to the file and has MATLAB save the
 * instrument on a worker.
 */
package com.mathworks.toolbox.instrument.stw.param;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.instrument.InstrumentObjectListener;
import com.mathworks.toolbox.instrument.stw.step.InstrumentEditor;
import com.mathworks.toolbox.stw.AnnotativeObject;
import com.mathworks.toolbox.stw.MatlabWorker;
import com.mathworks.toolbox.stw.STWFileReader;
import com.mathworks.toolbox.stw.STWFileWriter;
import com.mathworks.toolbox.stw.messaging.MessageService;
import com.mathworks.toolbox.stw.param.AbstractResource;
import com.mathworks.toolbox.stw.step.Test;
import com.mathworks.toolbox.stw.step.TestManager;
import com.mathworks.toolbox.stw.studio.DefaultCustomizer;
import com.mathworks.toolbox.stw.studio.Util;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>
 * Instrument resource.
 * <p>
 */
public class InstrVar extends AbstractResource
    implements InstrumentObjectListener
{
    /**
     * @hidden
     */
    protected static final ResourceBundle fInstrVarResources =
        ResourceBundle.getBundle("com.mathworks.toolbox.instrument.stw.param.resources.RES_INSTRVARS");


    /**
     * Test that is current when this resource is built; the shown code reads it only in the
     * constructor to pick a default name.
     */
    private Test fCurrentTest;

    ////////////////////////////////////////////////////////
    // Private Members
    ////////////////////////////////////////////////////////

    private Instrument fInstrument    = null;
    /**
     * Creation time of the bound instrument, with 0.0 meaning none; instrumentObjectAdded compares
     * against it to rebind a matching instrument.
     */
    private double     fCreationTime  = 0.0D;

    /**
     * Present while no instrument is bound; the customizer looks up its property name "instrument"
     * through isError and getErrorMessage.
     */
    private AnnotativeObject.AnnotativeState fInstr_ErrorState = new AnnotativeObject.AnnotativeState(AnnotativeObject.ERROR);


    ////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////

    /**
     * Default Constructor
     */
    public InstrVar()
    {
        super();

        // Configure state.
        fInstr_ErrorState.setPropertyName("instrument");
        fInstr_ErrorState.setMessage(fInstrVarResources.getString("Instrument.Null"));
        // The resource starts in error because fInstrument is still null here.
        addState(fInstr_ErrorState);

        // Registration is on a static listener list, so destroy must run to remove this object
        // from it.
        Instrument.addInstrumentObjectListener(this);

        // Get the current test and set the name of
        // this instance of InstrVar.
        this.fCurrentTest = TestManager.getTestManager().getCurrentTest();

        // Set the initial ID value.
        int i;
        if (this.fCurrentTest == null) {
            i = 1;
        } else {
            // Example: a test with 3 variables yields "Instrument4" as the first candidate.
            i = this.fCurrentTest.getVariableCount()+1;
        }

        // Generate the default variable name.
        String sName = new String("Instrument" + i);

        // Make sure the name is unique.
        while (this.fCurrentTest!=null && this.fCurrentTest.isVariable(sName)) {
            // Each clash increments i before the next candidate is built, so a taken "Instrument4"
            // leads to "Instrument5"; with no current test the first candidate is used unchecked.
            sName = new String("Instrument" + (++i));
        }
        setName(sName);

        // Create the customizer.
        setCustomizer(new InstrVarCustomizer());
        // The customizer receives this resource's property changes, including "instrument", which
        // keeps its editor in step.
        addPropertyChangeListener(this.fCustomizer);

        // Initialize the icons.
        putIcon("readyIcon", new ImageIcon(this.getClass().getResource("resources/InstrVar.gif")));
        putIcon("errorIcon", new ImageIcon(this.getClass().getResource("resources/InstrVarError.gif")));
    }


    ////////////////////////////////////////////////////////
    // Methods for Resource sub-classes.
    ////////////////////////////////////////////////////////

    /**
     * Get the value.
     */
    public Object getResource()
    {
        // Returns the empty string when unbound, so callers always get a String.
        return this.fInstrument==null ? "" : this.fInstrument.getName();
    }


    /**
     * Set the value.
     */
    public void setResource(Object _cVal)
    {
        // Ignored; the instrument is only changed through setInstrument().
    }


    /**
     * Setter for property instrument.
     */
    public synchronized void setInstrument(Instrument _instrument)
    {
        // Do nothing when both the old and the new instrument are null.
        if ((this.fInstrument instanceof Instrument) || (_instrument instanceof Instrument)) {
            // The guard skips only the null-to-null case; any other call replaces the instrument
            // and fires a change.
            Instrument prevInstrument = this.fInstrument;
            this.fInstrument = _instrument;

            // Binding clears the message and the error state and copies the creation time.
            // Unbinding restores both and resets the time to 0, which also stops
            // instrumentObjectAdded from rebinding.
            if (this.fInstrument instanceof Instrument) {
                this.fInstr_ErrorState.setMessage(null);
                this.setCreationTime(this.fInstrument.getUniqueCreationTime());
                removeState(this.fInstr_ErrorState);
            } else {
                this.fInstr_ErrorState.setMessage(fInstrVarResources.getString("Instrument.Null"));
                this.setCreationTime(0.0D);
                addState(this.fInstr_ErrorState);
            }
            // Fired after the error state is updated, so updateBorder in the customizer sees the
            // new state.
            firePropertyChange("instrument", prevInstrument, this.fInstrument);
        }
    }


    /**
     * Getter for property instrument.
     */
    public synchronized Instrument getInstrument()
    {
        return this.fInstrument;
    }


    public double getCreationTime()
    {
        return this.fCreationTime;
    }


    private void setCreationTime(double _creationTime)
    {
        this.fCreationTime = _creationTime;
    }


    public void instrumentObjectAdded(final Instrument _instr, String action, String m)
    {
        // A zero time means nothing to look for. After a load whose saved instrument was not
        // found, a later instrument with exactly that time gets bound here.
        if (this.getCreationTime() != 0.0D) {
            if (_instr.getUniqueCreationTime() == this.getCreationTime()) {
                // Deferred to the event thread because setInstrument fires a change that updates
                // Swing components in the customizer.
                SwingUtilities.invokeLater( new Runnable() { public void run() { setInstrument(_instr); } } );
            }
        }
    }


    public void instrumentObjectDeleted(Instrument _instrument, String action, String info)
    {
        // equals is called on the event's instrument, so a null current instrument simply compares
        // unequal.
        if (_instrument.equals(this.getInstrument())) {
            // Unbinding through setInstrument(null) also zeros the creation time.
            SwingUtilities.invokeLater( new Runnable() { public void run() { setInstrument(null); } } );
        }
    }


    /**
     * Destroy method.
     */
    public void destroy() throws Throwable
    {
        //clean up
        Instrument.removeInstrumentObjectListener(this);
        // The listener is removed before the superclass teardown runs.
        super.destroy();
    }


    /**
     * Class for <code>AbstractResource</code> display name.
     *
     * @return Display name for this <code>AbstractResource</code>.
     */
    public static String getDisplayName()
	{
		return fInstrVarResources.getString("InstrVar.Type.Value");
	}


    /**
	 * Gets the type of the <code>Node</code>.
	 */
	public String getType()
	{
		// Type tag for this node; save separately records the full class path.
		return "InstrVar";
	}


    ////////////////////////////////////////////////////////
    // Private Customizer Class
    ////////////////////////////////////////////////////////

    private class InstrVarCustomizer extends DefaultCustomizer
    {
        /**
         * Constructs an InstrVarCustomizer object.
         */
        private InstrVarCustomizer()
        {
            super(InstrVar.this, false);

            // Field initializers have run by this point, so the combo box exists. Its original
            // border is stored as a client property so updateBorder can restore it after showing
            // the error border.
            fInstrumentComboBox.putClientProperty("OriginalBorder", fInstrumentComboBox.getBorder());
            fInstrumentEditor.setValue(InstrVar.this.getInstrument());
            updateBorder();

            // The listener is attached only after the initial setValue, so that sync does not call
            // back into setInstrument.
            fInstrumentComboBox.addActionListener(this.listener);

            // General properties
            Util.addComponent(this, Util.constructLabel( "InstrVar.Instrument", fInstrVarResources), 0, 2, 0.0, 0.0, 1, 1, GridBagConstraints.NONE,       new Insets(3, 0, 0, 0), GridBagConstraints.WEST);
            Util.addComponent(this, this.fInstrumentEditor.getCustomEditor(),                              0, 3, 0.0, 0.0, 1, 1, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), GridBagConstraints.NORTH);
            // The empty panel takes all spare space through its 1.0 weights, which keeps the label
            // and editor at the top.
            Util.addComponent(this, new MJPanel(),                                                         0, 4, 1.0, 1.0, 1, 1, GridBagConstraints.BOTH,       new Insets(3, 0, 0, 0), GridBagConstraints.NORTH);
        }


        ////////////////////////////////////////////////////////
        // Private sub-class
        ////////////////////////////////////////////////////////

        /**
         * Listener for the instrument <code>MJComboBox</code>.
         *
         * @see ActionListener
         */
        private class ComboBoxListener implements ActionListener
        {
            public void actionPerformed(ActionEvent _evt)
            {
                // The editor's value is cast to Instrument; a null value unbinds the resource.
                InstrVar.this.setInstrument((Instrument)fInstrumentEditor.getValue());
            }
        }


        ////////////////////////////////////////////////////////
        // Public implementations
        ////////////////////////////////////////////////////////

        public void destroy()
        {
            // Tears down only the editor created by this customizer.
            this.fInstrumentEditor.destroy();
        }


        public void propertyChange(PropertyChangeEvent _change)
        {
            // The superclass handling runs first for every property.
            super.propertyChange(_change);

            // Update the editor without triggering the combo box listener.
            if (_change.getPropertyName().compareTo("instrument") == 0) {
                // Detached around setValue so the programmatic selection does not call
                // setInstrument again and loop.
                fInstrumentComboBox.removeActionListener(this.listener);
                this.fInstrumentEditor.setValue(InstrVar.this.getInstrument());
                updateBorder();
                fInstrumentComboBox.addActionListener(this.listener);
            }
        }


        ////////////////////////////////////////////////////////
        // Private Members
        ////////////////////////////////////////////////////////

        private InstrumentEditor fInstrumentEditor = new InstrumentEditor();
        /**
         * The combo box belongs to the editor; declaration order makes sure the editor exists
         * first.
         */
        private MJComboBox       fInstrumentComboBox = this.fInstrumentEditor.getComboBox();

        /**
         * A single listener instance is kept so propertyChange can remove and re-add the same
         * object.
         */
        private ActionListener listener = new ComboBoxListener();


        ////////////////////////////////////////////////////////
        // Private Methods
        ////////////////////////////////////////////////////////

        private void updateBorder()
        {
            // Shows the error border and message while the "instrument" error state set by
            // setInstrument is present, and restores the saved border otherwise.
            if (InstrVar.this.isError("instrument")) {
                fInstrumentComboBox.setBorder(Util.getErrorBorder());
                fInstrumentComboBox.setToolTipText(InstrVar.this.getErrorMessage("instrument"));
            } else {
                fInstrumentComboBox.setBorder((Border)fInstrumentComboBox.getClientProperty("OriginalBorder"));
                fInstrumentComboBox.setToolTipText(null);
            }
        }
    }


    ////////////////////////////////////////////////////////
    // Public Implementations
    ////////////////////////////////////////////////////////

    /**
     * Loads the state of this node to the previously
     * saved <code>Element</code>.
     *
     * @param _test     Parent <code>Test</code>.
     * @param _element  <code>Element</code> previously generated.
     */
    public void load( Test _test, Node _element)
    {
        // Superclass state is loaded first, then the instrument is looked up among those that
        // exist now.
        super.load(_test, _element);

        /* search existing instruments for the saved creation time */
        Vector instr_vect = Instrument.jinstrfind();

        // An empty value means the resource was saved unbound (save writes ""), and nothing is
        // looked up.
        String test = STWFileReader.getValue(_element, "UniqueCreationTime");
        if ("".compareTo(test)!=0 && instr_vect != null) {
            final double instrtime = new Double(test).doubleValue();
            // The time is kept even if no instrument matches, so instrumentObjectAdded can bind
            // one later.
            setCreationTime(instrtime);
            if (instr_vect.size() > 0) {
                for (Enumeration e = instr_vect.elements(); e.hasMoreElements();) {
                    final Instrument thisInstrument = (Instrument)e.nextElement();
                    // Exact double equality works because save writes Double.toString, which
                    // parses back to the same value.
                    double curtime = thisInstrument.getUniqueCreationTime();
                    //search for instrument by creation time
                    if (curtime == instrtime) {
                        // On the event thread the instrument is bound at once, otherwise later.
                        // The first match ends the search.
                        if (SwingUtilities.isEventDispatchThread()) {
                            setInstrument(thisInstrument);
                            return;
                        } else if (javax.swing.SwingUtilities.isEventDispatchThread()) {
                            setInstrument(thisInstrument);
                            return;
                        } else {
                            SwingUtilities.invokeLater( new Runnable() {
                                public void run() { setInstrument(thisInstrument); }
                            });
                            return;
                        }
                    }
                }
            }
        }
    }


     /**
      * Saves the state of this node.
     *
      * @param _chkFile     Checked file.
      * @param _saveTo      Parent node.
     *
      * @return             The parent <code>Element</code>.
      */
    public Element save( STWFileWriter _chkFile, Element _saveTo)
    {
        final STWFileWriter fileWriter = _chkFile;
        // New child nodes go under the node returned by super.save, but the method returns the
        // parent _saveTo.
        Element chkNode = super.save(_chkFile, _saveTo);

        final Instrument instrument = this.getInstrument();
        if (instrument instanceof Instrument) {
            // Kept as a final Double so the worker's anonymous class can pass it to MATLAB.
            final Double creationTime = new Double(instrument.getUniqueCreationTime());
            _chkFile.addNode(chkNode, "UniqueCreationTime", creationTime.toString());
            (new MatlabWorker() {
                    public void construct()
                    {
                        MessageService.getService();
                        // Publishes "MATLABbusy" before the MATLAB call, paired with "MATLABdone"
                        // in finished.
                        MessageService.publish("InstrVar", "MATLABbusy", "", "1", 0);
                        try {
                            // The .mat path comes from the test file's canonical path through
                            // stringReplace with ".stm" and ".mat".
                            String savedParamFilePath = com.mathworks.toolbox.stw.Node.stringReplace(fileWriter.getTestFile().getCanonicalPath(),".stm",".mat");
                            // Calls the MATLAB function instrgate with "privateSaveInstr", the
                            // path and the creation time, asking for 0 outputs.
                            Matlab.mtFeval("instrgate", new Object[] {"privateSaveInstr", savedParamFilePath, creationTime}, 0);
                        } catch (Exception e) {
                            // Any exception, including one from getCanonicalPath, is shown in a
                            // dialog instead of being thrown, and the file save goes on.
                            Util.showErrDialog(e, null);
                        }
                    }
                    public void finished(Object nullObject)
                    {
                        MessageService.getService();
                        MessageService.publish("InstrVar", "MATLABdone", "", "1", 0);
                    }
                } ).start();
        } else {
            // An empty time marks an unbound resource, so load skips the lookup.
            _chkFile.addNode(chkNode, "UniqueCreationTime", "");
        }
        // Records this class's fully qualified name under "ClassPath".
        _chkFile.addNode(chkNode, "ClassPath", "com.mathworks.toolbox.instrument.stw.param.InstrVar");
        return _saveTo;
    }
}
