/*
 * Tracks the active debugger with a static stack whose top is the current one. An idle debugger
 * sits at the bottom, pushed when the singleton is created. Clients get fixed shell actions; each
 * forwards its invocation to the matching action of whatever debugger is on top at that moment.
 * Each shell also copies that action's enablement whenever the stack changes. Pushes and pops must
 * pair in last-in, first-out order, and each change refreshes the shells and notifies registered
 * state listeners.
 */
package com.mathworks.widgets.debug;

import com.mathworks.matlab.api.editor.actions.DebuggerActions;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;
import java.util.EventListener;
import java.util.Stack;

import javax.swing.Action;
import javax.swing.event.EventListenerList;

/** 
 * The <code>DebuggerManager</code> is responsible for keeping track of the
 * appropriate "Debugger" object based on the current situation.
 * 
 * <p>
 * In the base (idle) state the <code>IdleMatlabDebugger</code> is on the top
 * of the stack.
 * </p>
 */
public class DebuggerManager implements DebuggerActions {
    /**
     * Declared before INSTANCE so the stack already exists when the private constructor pushes the
     * idle debugger during class initialization; with the order swapped that push would hit a null
     * stack.
     */
    private static final Stack<DebuggerActions> DEBUGGERS = new Stack<DebuggerActions>();
    private static final DebuggerManager INSTANCE = new DebuggerManager();
    /**
     * Non-final because flushDebuggerManagerStateListeners swaps in a fresh list; listeners are
     * stored under the DebuggerManagerStateListener key.
     */
    public static EventListenerList EVENT_LISTENERS = new EventListenerList();
    
    public static DebuggerManager getInstance () {
        return INSTANCE;
    }
    
    /**
     * Makes the given debugger active and reports an ENTERED transition for its class.
     */
    public static void addDebuggerToTop(DebuggerActions debugger) {
        DEBUGGERS.push(debugger);
        fireStateUpdate(DebuggerTransition.ENTERED, debugger.getClass());
    }
    
    public static void removeTopDebugger(Class<? extends DebuggerActions> debugger) {
        // The idle debugger at the bottom is never removed: with only it left the call throws
        // instead of popping, so peek in getActiveDebugger always finds an element.
        if (DEBUGGERS.size() == 1) {
            throw new IllegalStateException("No debugger on stack");
        }
        final DebuggerActions top = DEBUGGERS.pop();
        // Checked only when assertions are enabled; otherwise the top is popped whatever class was
        // passed, and EXITED reports the class actually removed.
        assert (debugger.equals(top.getClass())) : "unexpected debugger removed";
        fireStateUpdate(DebuggerTransition.EXITED, top.getClass());
    }
    
    public static Class<? extends DebuggerActions> classOfActiveDebugger() {
        return getActiveDebugger().getClass();
    }
    
    private DebuggerManager() {
        DEBUGGERS.push(new IdleMatlabDebugger());
    }
    
    private static DebuggerActions getActiveDebugger() {
        return DEBUGGERS.peek();
    }
    
    /**
     * One constant per debugger command, each holding a shell built once, disabled and registered
     * for its key binding when the enum is first used; echo and no-echo variants share a binding
     * name.
     */
    private enum DebuggerShellActions {
        STEP(new ActionShell("debug-step") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getStepAction();
            }
        }),
        
        STEP_NO_ECHO(new ActionShell("debug-step") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getStepActionNoEcho();
            }
        }),
        
        STEP_IN(new ActionShell("debug-step-in") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getStepInAction();
            }
        }),
        
        STEP_IN_NO_ECHO(new ActionShell("debug-step-in") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getStepInActionNoEcho();
            }
        }),
        
        STEP_OUT(new ActionShell("debug-step-out") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getStepOutAction();
            }
        }),
        
        STEP_OUT_NO_ECHO(new ActionShell("debug-step-out") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getStepOutActionNoEcho();
            }
        }),
        
        CONTINUE(new ActionShell("debug-continue") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getContinueAction();
            }
        }),
        
        CONTINUE_NO_ECHO(new ActionShell("debug-continue") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getContinueActionNoEcho();
            }
        }),
        
        EXIT_DEBUG(new ActionShell("exit-debug") {
            @Override
            protected Action getAction() {
                return getActiveDebugger().getExitDebugAction();
            }
        });
        
        /**
         * Every constant passes an ActionShell, which is what lets reevaluateEnablement cast it.
         */
        private final MJAbstractAction iAction;
        
        /**
         * Assumes that we'll wrapping an ActionShell action
         */
        private void reevaluateEnablement() {
            ((ActionShell)getAction()).reevaluateEnablement();
        }
        
        MJAbstractAction getAction() {
            return iAction;
        }
        
        DebuggerShellActions(MJAbstractAction action) {
            iAction = action;
        }
    }
    
    /**
     * Stable action that can stay in menus and key bindings while the real action behind it
     * changes with the active debugger.
     */
    private static abstract class ActionShell extends MJAbstractAction {
        protected abstract Action getAction();
        
        private ActionShell(String keyBindingName) {
            // Stays disabled until a stack change calls reevaluateEnablement.
            setEnabled(false);
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", keyBindingName, this);
        }
        
        public void actionPerformed(ActionEvent e) {
            // Delegates to the action fetched now, not one cached earlier; with the idle debugger
            // that is a fresh dummy that does nothing.
            getAction().actionPerformed(e);
        }
        
        /**
         * Assumes that we are wrapping an action. Reevaluates enablement and updates.
         */
        private void reevaluateEnablement() {
            // Mirrors the delegate: while only the idle debugger is on the stack its dummy actions
            // report false, so every shell stays disabled.
            setEnabled(getAction().isEnabled());
        }
    }
    
    public static void addDebugManagerStateListener(DebuggerManagerStateListener listener) {
        EVENT_LISTENERS.add(DebuggerManagerStateListener.class, listener);
    }
    
    public static void removeDebugManagerStateListener(DebuggerManagerStateListener listener) {
        EVENT_LISTENERS.remove(DebuggerManagerStateListener.class, listener);
    }
    
    public enum DebuggerTransition {
        ENTERED,
        
        EXITED
    }
    
    public static interface DebuggerManagerStateListener extends EventListener {
        public void stateUpdated (DebuggerTransition transition, Class<? extends DebuggerActions> clazz);
    }
    
    /**
     * Runs on every push and pop. Shell enablement is refreshed through
     * MJUtilities.runOnEventDispatchThread, while the listeners below are called directly on the
     * calling thread rather than through that hand-off.
     */
    public static void fireStateUpdate(final DebuggerTransition transition, final Class<? extends DebuggerActions> debugger) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                /**
                 * Always on the EDT
                 */
                for (DebuggerShellActions action : DebuggerShellActions.values()) {
                    action.reevaluateEnablement();
                }
            }
        });
        // getListeners returns an array copy, so listeners added or removed during the loop do not
        // change this pass.
        DebuggerManagerStateListener[] listeners = EVENT_LISTENERS.getListeners(DebuggerManagerStateListener.class);
        for (DebuggerManagerStateListener listener : listeners) {
            listener.stateUpdated(transition, debugger);
        }
    }
    
    /**
     * The queries below answer for the debugger on top right now, so results change as debuggers
     * are pushed and popped.
     */
    public boolean supportsStackComboBox() {
        return getActiveDebugger().supportsStackComboBox();
    }
    
    public boolean supportsConditionalBreakpoints() {
        return getActiveDebugger().supportsConditionalBreakpoints();
    }
    
    public boolean supportsDisabledBreakpoints() {
        return getActiveDebugger().supportsDisabledBreakpoints();
    }
    
    public boolean isDummy() {
        return getActiveDebugger().isDummy();
    }
    
    /**
     * These getters return the same shell object on every call, while the debugger behind it may
     * hand out a different action each time.
     */
    public Action getStepActionNoEcho() {
        return DebuggerShellActions.STEP_NO_ECHO.getAction();
    }
    
    public Action getStepAction() {
        return DebuggerShellActions.STEP.getAction();
    }
    
    public Action getStepInActionNoEcho() {
        return DebuggerShellActions.STEP_IN_NO_ECHO.getAction();
    }
    
    public Action getStepInAction() {
        return DebuggerShellActions.STEP_IN.getAction();
    }
    
    public Action getStepOutActionNoEcho() {
        return DebuggerShellActions.STEP_OUT_NO_ECHO.getAction();
    }
    
    public Action getStepOutAction() {
        return DebuggerShellActions.STEP_OUT.getAction();
    }
    
    public Action getContinueActionNoEcho() {
        return DebuggerShellActions.CONTINUE_NO_ECHO.getAction();
    }
    
    public Action getContinueAction() {
        return DebuggerShellActions.CONTINUE.getAction();
    }
    
    public Action getExitDebugAction() {
        return DebuggerShellActions.EXIT_DEBUG.getAction();
    }
    
    /**
     * Placeholder that always reports disabled and ignores events; a new one is made on each call.
     */
    private static Action createDummyAction() {
        return new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {}
            
            public boolean isEnabled() {
                return false;
            }
        };
    }
    
    /**
     * Bottom-of-stack debugger: reports support for all three features, marks itself a dummy so
     * isDebugging returns false, and hands out disabled no-op actions.
     */
    public static class IdleMatlabDebugger implements DebuggerActions {
        public boolean supportsStackComboBox() {
            return true;
        }
        
        public boolean supportsConditionalBreakpoints() {
            return true;
        }
        
        public boolean supportsDisabledBreakpoints() {
            return true;
        }
        
        public boolean isDummy() {
            return true;
        }
        
        public Action getStepActionNoEcho() {
            return DebuggerManager.createDummyAction();
        }
        
        public Action getStepAction() {
            return DebuggerManager.createDummyAction();
        }
        
        public Action getStepInActionNoEcho() {
            return DebuggerManager.createDummyAction();
        }
        
        public Action getStepInAction() {
            return DebuggerManager.createDummyAction();
        }
        
        public Action getStepOutActionNoEcho() {
            return DebuggerManager.createDummyAction();
        }
        
        public Action getStepOutAction() {
            return DebuggerManager.createDummyAction();
        }
        
        public Action getContinueActionNoEcho() {
            return DebuggerManager.createDummyAction();
        }
        
        public Action getContinueAction() {
            return DebuggerManager.createDummyAction();
        }
        
        public Action getExitDebugAction() {
            return DebuggerManager.createDummyAction();
        }
    }
    
    /**
     * @return  whether the active debugger is a real (non-dummy) debugger
     */
    public static boolean isDebugging() {
        return !getActiveDebugger().isDummy();
    }
    
    /**
     * Replaces the whole list on the event dispatch thread rather than removing entries; events
     * fired before the replacement runs still reach the old listeners.
     */
    public static void flushDebuggerManagerStateListeners() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                EVENT_LISTENERS = new EventListenerList();
            }
        });
    }
}
