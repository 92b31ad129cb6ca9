/*
 * Defines the Recordlist actions and how they are registered. Each action holds an
 * InternalActionHelper, and its actionPerformed forwards to one helper method. Construction
 * registers the action in the helper's input and action maps. BaseAction subclasses first record
 * key binding info under the Recordlist context, while CreationAction, built on AbstractNewAction,
 * only registers with the maps.
 */
package com.mathworks.widgets.recordlist;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.action.AbstractNewAction;

import java.awt.event.ActionEvent;

import javax.swing.ActionMap;
import javax.swing.JComponent;

/**
 * Central repository for Recordlist actions and classes that can handle those actions.
 */
class ActionUtils {
    /**
     * Context passed to the key bindings manager for every BaseAction.
     */
    static final String RECORDLIST_CONTEXT = "Recordlist";

    private ActionUtils() {
    }

    /*
     * Add the provided action to the keybindings via the appropriate manager.
     */
    static void registerWithInputAndActionMaps(MJAbstractAction action,
                                               ExtendedInputMap inputMap,
                                               ActionMap actionMap) {
        // When the manager knows this action and context, it supplies the key bindings and the
        // action map entry. Otherwise the action is keyed by its Name value, mapping its
        // accelerator to that name and the name to the action.
        if (MatlabKeyBindings.getManager().containsActionAndContext(action)) {
            MatlabKeyBindings.getManager().addKeyBindings(action, inputMap);
            MatlabKeyBindings.getManager().addToActionMap(action, actionMap);
        } else {
            inputMap.put(action.getAccelerator(), action.getValue("Name"));
            actionMap.put(action.getValue("Name"), action);
        }
    }

    /*
     * Creates an MInputMap for the given component.
     */
    static MInputMap createMInputMap(JComponent component) {
        return MInputMap.createMInputMap(component);
    }

    /*
     * Define the actions hereafter - note there are no default static actions -
     * the helpers have to be created as necessary for the given Recordlist.
     */
    static class SelectAllAction extends BaseAction {
        SelectAllAction(InternalActionHelper helper) {
            super("select-all", "RecordSelectAll", helper);
        }

        public void actionPerformed(ActionEvent e) {
            fActionProvider.selectAll();
        }
    }

    static class OpeningAction extends BaseAction {
        OpeningAction(InternalActionHelper helper) {
            super("open-selection", "RecordOpening", helper);
            // Besides its key binding, the open action is given the common open icon through
            // setButtonOnlyIcon.
            setButtonOnlyIcon(CommonIcon.OPEN.getIcon());
        }

        public void actionPerformed(ActionEvent e) {
            fActionProvider.openSelection();
        }
    }

    static class CreationAction extends AbstractNewAction {
        private final InternalActionHelper fActionProvider;

        /**
         * This class does not extend BaseAction, so it sets its component name and registers with
         * the maps itself, with no key binding info recorded under the Recordlist context. The
         * helper is stored only after registration.
         */
        CreationAction(InternalActionHelper helper) {
            super.setComponentName("RecordCreation");
            registerWithInputAndActionMaps(this, helper.getMInputMap(), helper.getActionMap());

            fActionProvider = helper;
        }

        public void actionPerformed(ActionEvent e) {
            fActionProvider.createRecord();
        }
    }

    static class DuplicationAction extends BaseAction {
        DuplicationAction(InternalActionHelper helper) {
            super("duplicate-record", "RecordDuplication", helper);
        }

        public void actionPerformed(ActionEvent e) {
            fActionProvider.duplicateSelection();
        }
    }

    static class DeletionAction extends BaseAction {
        DeletionAction(InternalActionHelper helper) {
            super("delete-next", "RecordDeletion", helper);
        }

        public void actionPerformed(ActionEvent e) {
            fActionProvider.deleteSelection();
        }
    }

    static class CopyingAction extends BaseAction {
        CopyingAction(InternalActionHelper helper) {
            super("copy-to-clipboard", "RecordCopying", helper);
        }

        public void actionPerformed(ActionEvent e) {
            fActionProvider.copySelection();
        }
    }


    /*
     * Abstract base action which associates a known keystroke with an
     * action.
     */
    abstract static class BaseAction extends MJAbstractAction {
        protected InternalActionHelper fActionProvider;

        BaseAction(String customPropName, String componentName, InternalActionHelper helper) {
            // The delegated constructor registers the action before fActionProvider is assigned,
            // so the field is still null while registration runs.
            this(customPropName, componentName, helper.getMInputMap(), helper.getActionMap());
            this.fActionProvider = helper;
        }

        BaseAction(String customPropName, String componentName, MInputMap inputMap, ActionMap actionMap) {
            // Key binding info is added before registerWithInputAndActionMaps, whose choice of
            // branch depends on what the manager contains for this action and context.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(RECORDLIST_CONTEXT, customPropName, this);
            registerWithInputAndActionMaps(this, inputMap, actionMap);

            setComponentName(componentName);
        }
    }
}
