package com.mathworks.mwswing.binding;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * The built-in key binding sets. These should be used as the base for
 * {@link CustomKeyBindingSet}s, which can customize them for a given
 * context and/or action.
 */
public final class DefaultKeyBindingSet extends KeyBindingSet implements DefaultKeyBindingSetID {

	/**
	 * Declared before the set constants so it is initialized first. Their display names are read
	 * from it in declaration order.
	 */
	private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks."
	          + "mwswing.binding.resources.RES_DefaultKeyBindingSet");

	/** Windows key bindings */
    public static final DefaultKeyBindingSet WINDOWS
        = new DefaultKeyBindingSet("Windows", sRes.getString("defaultSet.Windows"));

    /** Emacs key bindings */
	public static final DefaultKeyBindingSet EMACS
	    = new DefaultKeyBindingSet("Emacs", sRes.getString("defaultSet.Emacs"));

	/** Mac key bindings */
	public static final DefaultKeyBindingSet MAC
	    = new DefaultKeyBindingSet("Mac", sRes.getString("defaultSet.Mac"));
	
	/**
	 * Does not include EMPTY, so getDefaultKeyBindingSets never lists the empty set. EMPTY's
	 * description is a literal rather than a bundle string.
	 */
	private static final DefaultKeyBindingSet[] DEFAULT_SETS = {
	    WINDOWS,
	    EMACS,
	    MAC
	};
	
	/** Set with no bindings */
	public static final DefaultKeyBindingSet EMPTY =
	    new DefaultKeyBindingSet("EmptyBaseSet", "Set with no bindings");
		
	private DefaultKeyBindingSet(String name, String description) {
		super(name, description);
	}
	
	@Override
	public List<KeyStrokeList> getActionGlobalKeyBindings(ActionData act) {
		return act.getBindings(this);
	}

    @Override
	public List<KeyStrokeList> getGlobalKeyBindings(Context context, ActionData action) {
	    // Resolves the following chain. GLOBAL yields the action's global bindings, and a
	    // component context recurses into the context it follows. Anything else yields an empty
	    // list.
	    List<KeyStrokeList> l = new LinkedList<KeyStrokeList>();
	    final ContextActionData contextAction = context.getContextAction(action);
	    final Context followsContext = contextAction.getFollowsContext(this);
	    if (followsContext == Context.GLOBAL) {
	        l.addAll(getActionGlobalKeyBindings(action));
	    } else if (contextAction.getFollowsComponentContext(this)) {
	        l.addAll(getGlobalKeyBindings(followsContext, action));
	    }
		// Callers get a read-only list; each call builds a new one.
		return Collections.unmodifiableList(l);
	}

    @Override
	public List<KeyStrokeList> getNonGlobalKeyBindings(Context context, ActionDataID action) {
		return context.getContextAction(action).getNonGlobalKeyBindings(this);
	}

    @Override
    public boolean getFollowsComponentContext(Context context, ActionDataID action) {
        return context.getContextAction(action).getFollowsComponentContext(this);
    }
    
    @Override
	public Context getFollowsContext(Context context, ActionDataID action) {        
	    return context.getContextAction(action).getFollowsContext(this);
	}

	/**
	 * Gets a view of the list of built-in {@code DefaultKeyBindingSet} objects.
	 * 
	 * @return a list of all the built-in {@code DefaultKeyBindingSet} objects
	 */
	public static Collection<DefaultKeyBindingSet> getDefaultKeyBindingSets() {
	    // Every call wraps the array in a new read-only view. Callers cannot reorder or replace
	    // the built-in sets.
	    return Collections.unmodifiableList(Arrays.asList(DEFAULT_SETS));
	}
}
