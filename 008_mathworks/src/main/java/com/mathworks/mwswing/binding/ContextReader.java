/*
 * Parses an XML document whose top element is "Context" into a Context object, checking each
 * Action element against a KeyBindingManagerRegistry. The constructor does all the work up front:
 * for each Action it checks that the action is registered, wraps the registry's ActionData in a
 * ContextActionData, adds "follows" information and key bindings from its KeySet children, and
 * then marks that action's setup as finished. The parsed top element is kept so that
 * getActionsWithTag can scan the Action elements again later. A reference to an unregistered
 * action or context, or to a followed context that does not accept the action, ends construction
 * with an IllegalStateException.
 */
package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class ContextReader {
    private final Context fContext;
    private static final String TAG_ATTRIBUTE = "tag";
    private final KeyBindingManagerRegistry fRegistry;
    private final SimpleElement fTopElement;

    public ContextReader(InputStream inputStream, KeyBindingManagerRegistry registry) throws ReadWriteException {
        if(inputStream == null) {
            throw new IllegalArgumentException("InputStream cannot be null");
        }
        if(registry == null) {
            throw new IllegalArgumentException("KeyBindingManagerRegistry cannot be null");
        }
        fTopElement = KeyBindingReaderUtils.getTopElement(inputStream, "Context");
        fRegistry = registry;
        // The context id becomes the Context's id, and each action receives it only so that error
        // messages can name the context.
        final String id = fTopElement.getAttribute("id");
        final SimpleNodeList actionNodes = fTopElement.getElementsByTagName("Action");
        final Collection<ContextActionData> actions = new LinkedList<ContextActionData>();
        for(int i = 0; i < actionNodes.getLength(); i++) {
            final ContextActionData actionData = createContextAction((SimpleElement) actionNodes.item(i), id);
            actions.add(actionData);
        }
        final String label = KeyBindingReaderUtils.getFromRes(KeyBindingReaderUtils.getResourceBundle(fTopElement), "Context",
                id, "Label");
        fContext = new Context(id, label, actions);
    }

    /**
     * Returns the ids of the Action elements whose "tag" attribute equals the given tag, in
     * document order, as an unmodifiable list. The list is empty when nothing matches, and also
     * when tag is null, because equals(null) is false.
     */
    public Collection<String> getActionsWithTag(final String tag) {
        final SimpleNodeList actionNodes = fTopElement.getElementsByTagName("Action");
        final List<String> actions = new LinkedList<String>();
        for(int i = 0; i < actionNodes.getLength(); i++) {
            addIfTagMatches(tag, (SimpleElement) actionNodes.item(i), actions);
        }
        return Collections.unmodifiableList(actions);
    }

    private static void addIfTagMatches(final String tag, final SimpleElement actionElement, final Collection<String> actions) {
        final String actionTag = actionElement.getAttribute(TAG_ATTRIBUTE);
        // The null check skips Action elements that have no tag attribute.
        if(actionTag != null && actionTag.equals(tag)) {
            actions.add(actionElement.getAttribute("id"));
        }
    }

    private ContextActionData createContextAction(final SimpleElement action, final String contextID) {
        final String id = action.getAttribute("id");
        // The registration check runs before getActionData, so an unknown id fails here with a
        // message that names both the context and the action.
        verifyActionExists(contextID, id);
        final ActionData data = fRegistry.getActionData(id);
        final ContextActionData contextAction = new ContextActionData(data);
        addFollowsInfo(action, contextAction, contextID);
        addCustomBindings(action, contextAction);
        // This call comes after all follows information and bindings have been added, so any later
        // code that needs the finished action sees the complete setup.
        contextAction.initializationFinished();
        return contextAction;
    }

    /**
     * A "follows" attribute on the Action element itself takes precedence, and the KeySet children
     * are only examined when it is absent. For example, with <Action follows="A"> any follows
     * attribute on a KeySet is ignored. Without it, the "Unspecified" KeySet supplies the
     * unspecified follows context, and every other KeySet sets a follows context for the default
     * binding set named by its id.
     */
    private void addFollowsInfo(final SimpleElement action, final ContextActionData contextAction, final String currentContextID) {
        String followsInfo = action.getAttribute("follows");

        if(followsInfo == null) {
            final SimpleNodeList keysets = action.getChildNodes();
            for(int i = 0; i < keysets.getLength(); i++) {
                // A null entry is skipped, and only KeySet children are considered.
                final SimpleElement keyset = (SimpleElement) keysets.item(i);
                if(keyset != null && keyset.getNodeName().equals("KeySet")) {
                    final String keysetID = keyset.getAttribute("id");
                    if(keysetID.equals("Unspecified")) {
                        followsInfo = keyset.getAttribute("follows");
                    } else {
                        final String keysetFollowsInfo = keyset.getAttribute("follows");
                        if(keysetFollowsInfo != null) {
                            verifyContextSupportsAction(currentContextID, keysetFollowsInfo, contextAction.getAction());
                            contextAction.setFollowsContext(fRegistry.getDefaultKeyBindingSet(keysetID),
                                    fRegistry.getContext(keysetFollowsInfo));
                        }
                    }
                }
            }
        }
        // This point is reached with a value taken either from the Action attribute or from the
        // "Unspecified" KeySet, and the same validation is applied to both.
        if(followsInfo != null) {
            verifyContextSupportsAction(currentContextID, followsInfo, contextAction.getAction());
            contextAction.setUnspecifiedFollowsContext(fRegistry.getContext(followsInfo));
        }
    }

    private void verifyActionExists(final String contextID, final String currentActionID) {
        if(!fRegistry.containsAction(currentActionID)) {
            throw new IllegalStateException("Context '" + contextID + "' is referencing action '" + currentActionID
                    + "', which is not registered with the keybinding manager.");
        }
    }

    /**
     * The followed context must be registered. If it supports actions, it must also support this
     * action. A context whose supportsActions() is false accepts any action.
     */
    private void verifyContextSupportsAction(final String currentContextID, final String victimContextID,
            final ActionData action) {
        if(!fRegistry.containsContext(victimContextID)) {
            throw new IllegalStateException("Context '" + currentContextID + "' is attempting to follow context '"
                    + victimContextID + "', which is not registered with the keybinding manager.");
        }
        if(fRegistry.getContext(victimContextID).supportsActions()
                && !fRegistry.getContext(victimContextID).isSupportedAction(action)) {
            throw new IllegalStateException("Context '" + currentContextID + "' is attempting to follow context '"
                    + victimContextID + "' for action '" + action.getName() + "', but '" + victimContextID
                    + "' does not support that action.");
        }
    }

    /**
     * The bindings of each KeySet child are added in order. Bindings from the "Unspecified" KeySet
     * are not tied to a binding set, while bindings from any other KeySet go to the default
     * binding set named by its id. A null result from createKeyBindings adds nothing.
     */
    private void addCustomBindings(final SimpleElement action, final ContextActionData contextAction) {
        final SimpleNodeList keySets = action.getChildNodes();
        for(int i = 0; i < keySets.getLength(); i++) {
            final SimpleElement keyset = (SimpleElement) keySets.item(i);
            if(keyset != null && keyset.getNodeName().equals("KeySet")) {
                final String keysetID = keyset.getAttribute("id");
                final List<KeyStrokeList> keyBindings = KeyBindingReaderUtils.createKeyBindings(keyset);
                if(keyBindings != null) {
                    if(keysetID.equals("Unspecified")) {
                        for(final KeyStrokeList keyBinding : keyBindings) {
                            contextAction.addUnspecifiedBindings(keyBinding);
                        }
                    } else {
                        for(final KeyStrokeList keyBinding : keyBindings) {
                            contextAction.addKeyBinding(fRegistry.getDefaultKeyBindingSet(keysetID), keyBinding);
                        }
                    }
                }
            }
        }
    }

    public Context getContext() {
        return fContext;
    }
}
