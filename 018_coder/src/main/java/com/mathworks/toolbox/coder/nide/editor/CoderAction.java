package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.mde.editor.ActionID;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * {@link CoderAction} contains all {@link CoderAction.WatchableAction}s that are triggered
 * from Coder editor's keyboard actions.
 * Allows easy access to the {@link CoderAction.WatchableAction}s and
 * maintains action data such as {@link com.mathworks.toolbox.coder.nide.editor.CoderAction#getName() name},
 * {@link com.mathworks.toolbox.coder.nide.editor.CoderAction#getActionId() action ID}, and
 * {@link com.mathworks.toolbox.coder.nide.editor.CoderAction#getNumericId() numeric ID}.
 * Intended for use by clients of the Coder Editor when obtaining new actions.
 */
public class CoderAction {
    /**
     * Key binding context used only by FIND; every other action uses the "MATLABEditor" context.
     */
    static final String CODER_EDITOR_CONTEXT = "CoderEditor";

    /**
     * Declared before the constants so it is initialised first. The constants get IDs in
     * declaration order, starting at 1: SAVE 1, SAVE_ALL 2, FIND 3.
     */
    private static int sIdCounter = 0;

    private final int fNumericId = ++sIdCounter;
    private final String fActionId;
    private final String fName;
    private final String fKeyBindingContext;

    public static final CoderAction SAVE = new CoderAction(ActionID.SAVE);
    public static final CoderAction SAVE_ALL = new CoderAction(ActionID.SAVE_ALL);
    public static final CoderAction FIND = new CoderAction(ActionID.FIND.getId(),
                                                           EditorUtils.lookup("find.action.name"),
                                                           CODER_EDITOR_CONTEXT);
    public static final CoderAction FIND_AGAIN = new CoderAction(ActionID.FIND_NEXT);
    public static final CoderAction FIND_AGAIN_BACK = new CoderAction(ActionID.FIND_PREVIOUS);
    public static final CoderAction FIND_SELECTION = new CoderAction(ActionID.FIND_SELECTION);
    public static final CoderAction FIND_SELECTION_BACK = new CoderAction(ActionID.FIND_PREVIOUS_SELECTION);
    public static final CoderAction FIND_FILES = new CoderAction(ActionID.FIND_FILES);
    public static final CoderAction EVALUATE_SELECTION = new CoderAction(ActionID.EVALUATE_SELECTION);
    public static final CoderAction OPEN_SELECTION = new CoderAction(ActionID.OPEN_SELECTION);
    public static final CoderAction HELP_ON_SELECTION = new CoderAction(ActionID.HELP_ON_SELECTION);
    public static final CoderAction PRINT_SELECTION = new CoderAction(ActionID.PRINT_SELECTION);
    public static final CoderAction FUNCTION_MENU = new CoderAction(ActionID.SHOW_FUNCTIONS);
    public static final CoderAction PRINT = new CoderAction(ActionID.PRINT);
    public static final CoderAction FUNCTION_BROWSER = new CoderAction(ActionID.FUNCTION_BROWSER);
    public static final CoderAction FUNCTION_HINTS = new CoderAction(ActionID.FUNCTION_HINTS);
    public static final CoderAction COPY_FULL_PATH = new CoderAction(ActionID.COPY_FULL_PATH);

    private CoderAction(final String actionId, final String name, final String keyBindingContext) {
        fActionId = actionId;
        fName = name;
        fKeyBindingContext = keyBindingContext;
    }

    private CoderAction(final String actionId, final String name) {
        this(actionId, name, "MATLABEditor");
    }

    private CoderAction(final ActionID action) {
        // A null name leaves the action's name unset.
        this(action.getId(), null);
    }

    private CoderAction(final ActionID action, final String name) {
        this(action.getId(), name);
    }

    /**
     * Obtains a new bindable action corresponding to the action ID and numeric ID.
     * If the {@link com.mathworks.toolbox.coder.nide.editor.CoderAction#getName() name} is not {@code null},
     * the action's name will be set as well.
     *
     * @return a new {@link CoderAction.WatchableAction}
     */
    public WatchableAction getBindableAction() {
        // Each call builds a new action and registers it again with the key binding manager. The
        // action carries this constant's numeric ID.
        final WatchableAction action = new WatchableAction(getNumericId());

        //MATLAB binding service
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(fKeyBindingContext,
                                                                  getActionId(),
                                                                  action);
        // Only FIND among the constants sets a name.
        if (null != fName) {
            action.setName(fName);
        }
        return action;
    }

    /**
     * @return the name
     */
    public String getName() {
        return fName;
    }

    /**
     * @return the action ID
     */
    public String getActionId() {
        return fActionId;
    }

    /**
     * @return the numeric ID
     */
    public int getNumericId() {
        return fNumericId;
    }

    /**
     * Subclass of {@link com.mathworks.mwswing.MJAbstractAction} that forwards its action events,
     * tagged with its numeric ID, to a bound listener.
     */
    public static final class WatchableAction extends MJAbstractAction {
        private final int fId;
        /**
         * May be null, in which case performed actions are dropped.
         */
        private ActionListener fBoundListener;

        private WatchableAction(final int id) {
            fId = id;
        }

        /**
         * Sets the listener notified when this action is performed.
         *
         * @param listener the new listener
         */
        public void setBoundListener(final ActionListener listener) {
            fBoundListener = listener;
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            if (null != fBoundListener) {
                // The forwarded event's ID is the numeric ID instead of
                // ActionEvent.ACTION_PERFORMED, so one listener can tell actions apart by
                // comparing it with getNumericId(). Source, command and modifiers are kept.
                fBoundListener.actionPerformed(new ActionEvent(event.getSource(),
                                                               fId,
                                                               event.getActionCommand(),
                                                               event.getModifiers()));
            }
        }
    }
}
