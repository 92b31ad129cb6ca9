package com.mathworks.toolbox.simulink.util.state;

/**
 * Creates typed state instances based on provided ID's.
 * <p>
 * This class uses the state design pattern to allow an arbitrary number of
 * real time command listeners (user GUI components) to work together
 * to produce command state (e.g. parameters to builtin$scbe()), send that state
 * out as a command to command centers for processing (e.g. syncro UIs), and then
 * notify all command listeners of the state that has accumulated.
 * @see com.mathworks.toolbox.simulink.util.state.StateChainRoot
 * @see com.mathworks.toolbox.simulink.util.state.BooleanState
 * @see com.mathworks.toolbox.simulink.util.state.ByteState
 * @see com.mathworks.toolbox.simulink.util.state.DoubleState
 * @see com.mathworks.toolbox.simulink.util.state.IntegerState
 * @see com.mathworks.toolbox.simulink.util.state.ObjectState
 * @see com.mathworks.toolbox.simulink.util.state.StringState
 * @see com.mathworks.toolbox.simulink.util.state.StateContainer
 * @see com.mathworks.toolbox.simulink.util.state.StateFactory
 * @see com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel
 * @see com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel
 * @see com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdSplitter
 * @see com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdGroupbox
 */
public class StateFactory
{
    /**
     * Generates a double state object type using the specified state identifier.
     *
     * @param aStateId The identifying ID number of the state
     * @param aValue The value for the state
     */
    public static DoubleState generateState(int aStateId, double aValue)
    {
        // The overload is chosen at compile time from the static type of aValue. A float or long
        // argument widens to this double form.
        return new DoubleState(aStateId, aValue);
    }

    /**
     * Generates a boolean state object type using the specified state identifier.
     *
     * @param aStateId The identifying ID number of the state
     * @param aValue The value for the state
     */
    public static BooleanState generateState(int aStateId, boolean aValue)
    {
        // Only a boolean or Boolean-typed expression reaches this form.
        return new BooleanState(aStateId, aValue);
    }

    /**
     * Generates a byte state object type using the specified state identifier.
     *
     * @param aStateId The identifying ID number of the state
     * @param aValue The value for the state
     */
    public static ByteState generateState(int aStateId, byte aValue)
    {
        // This needs a byte-typed argument or an explicit cast. A literal such as 5 selects the
        // int overload instead.
        return new ByteState(aStateId, aValue);
    }

    /**
     * Generates an integer state object type using the specified state identifier.
     *
     * @param aStateId The identifying ID number of the state
     * @param aValue The value for the state
     */
    public static IntegerState generateState(int aStateId, int aValue)
    {
        // Short and char arguments also land here through widening, so they become IntegerState.
        return new IntegerState(aStateId, aValue);
    }

    /**
     * Generates a string state object type using the specified state identifier.
     *
     * @param aStateId The identifying ID number of the state
     * @param aValue The value for the state
     */
    public static StringState generateState(int aStateId, String aValue)
    {
        // A String argument selects this form over the Object one, and so does a bare null
        // literal, because String is the more specific type.
        return new StringState(aStateId, aValue);
    }

    /**
     * Generates an object state object type using the specified state identifier.
     *
     * @param aStateId The identifying ID number of the state
     * @param aValue The value for the state
     */
    public static ObjectState generateState(int aStateId, Object aValue)
    {
        // Boxed values such as Integer or Double come here rather than to the primitive forms,
        // because the Object match needs no unboxing.
        return new ObjectState(aStateId, aValue);
    }

    /**
     * Generates an object state object type using the specified state identifier and parameter string.
     *
     * @param aStateId The identifying ID number of the state
     * @param aParamString The parameter string for this state
     * @param aValue The value for the state
     */
    public static ObjectState generateState(int aStateId, String aParamString, Object aValue)
    {
        // This is the only factory method that sets a parameter string. Other types need their
        // constructors for that.
        return new ObjectState(aStateId, aParamString, aValue);
    }

    /**
     * Protected constructor prevents instantiation but allows the class to be extended.
     */
    protected StateFactory()
    {
    }
}
