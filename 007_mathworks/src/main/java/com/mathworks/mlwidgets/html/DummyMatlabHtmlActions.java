/*
 * Supplies HtmlActions in which every action is disabled and does nothing. The constructor fills a
 * map with one inert action per StandardHtmlActionId, and a fixed group holds three more for the
 * MATLAB selection ids. Actions built with an id are also registered with the key binding manager
 * under the HTMLRenderer context. removeNavigationActions trims the map, and getBasicActions hands
 * out a read-only view of it, so removals show up in later reads.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlActionGroup;
import com.mathworks.html.HtmlActionGroups;
import com.mathworks.html.HtmlActions;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * Disabled MATLAB HtmlActions
 */
public class DummyMatlabHtmlActions implements HtmlActions
{
    
    /**
     * Owned by this instance alone and filled in the constructor; EnumMap keeps entries in the
     * enum's declaration order.
     */
    private final Map<StandardHtmlActionId,Action> fStandardActions = new EnumMap<StandardHtmlActionId,Action>(StandardHtmlActionId.class);
    /**
     * Field initializers run before the constructor body, so this group already exists when
     * fStandardActions is filled.
     */
    private final HtmlActionGroup fMatlabActions = createMatlabActions();

    public DummyMatlabHtmlActions()
    {
        fStandardActions.putAll(createStandardActions());
    }
    
    static MJAbstractAction createDummyAction()
    {
        // With no id the action is never registered with the key binding manager.
        return new DummyAction(null);
    }
    
    static MJAbstractAction createDummyAction(StandardHtmlActionId standardActionId)
    {
        // Registers under the key-binding id derived from the standard id, not under the enum
        // constant's name.
        return createDummyAction(MatlabHtmlActionUtils.getKeyBindingActionId(standardActionId));
    }

    static MJAbstractAction createDummyAction(final String id)
    {
        return new DummyAction(id);
    }

    private static Map<StandardHtmlActionId,MJAbstractAction> createStandardActions()
    {
        Map<StandardHtmlActionId,MJAbstractAction> actions = new EnumMap<StandardHtmlActionId,MJAbstractAction>(StandardHtmlActionId.class);
        for (StandardHtmlActionId action : StandardHtmlActionId.values())
        {
            actions.put(action, createDummyAction(action));
        }
        return actions;
    }
   
    private static HtmlActionGroup createMatlabActions()
    {
        Map<String,Action> actions = new HashMap<String,Action>();
        actions.put(MatlabHtmlActionId.OPEN_SELECTION.toString(), new DummyAction("open-selection"));
        actions.put(MatlabHtmlActionId.EVALUATE_SELECTION.toString(), new DummyAction("evaluate-selection"));
        actions.put(MatlabHtmlActionId.HELP_ON_SELECTION.toString(), new DummyAction("help-on-selection"));
        return new HtmlActionGroup("MatlabActions", actions); //NON-NLS
    }
    
    private static class DummyAction extends MJAbstractAction
    {
        private DummyAction(String id)
        {
            // A null id skips key-binding registration; the action ends up disabled either way.
            if(id != null)
            {
                MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("HTMLRenderer", id, this);
            }
            setEnabled(false);
        }
        
        @Override
        public void actionPerformed(ActionEvent evt)
        {
        
        }
    }

    public Map<StandardHtmlActionId,? extends Action> getBasicActions()
    {
        // This is a view, not a copy, so entries that removeNavigationActions removes later also
        // vanish from maps returned earlier.
        return Collections.unmodifiableMap(fStandardActions);
    }

    public HtmlActionGroups getCustomActionGroups()
    {
        // Each call wraps the same single group in a new HtmlActionGroups.
        return new HtmlActionGroups(Arrays.asList(new HtmlActionGroup[] { fMatlabActions }));
    }

    public void removeNavigationActions()
    {
        // Afterwards lookups for GO_BACK, GO_FORWARD, RELOAD and HOME return null, and
        // HtmlActionsToolBar skips null actions; removing an absent key changes nothing, so repeat
        // calls are harmless.
        fStandardActions.remove(StandardHtmlActionId.GO_BACK);
        fStandardActions.remove(StandardHtmlActionId.GO_FORWARD);
        fStandardActions.remove(StandardHtmlActionId.RELOAD);
        fStandardActions.remove(StandardHtmlActionId.HOME);
    }

    public void dispose()
    {
        // Do nothing.
    }
    
}
