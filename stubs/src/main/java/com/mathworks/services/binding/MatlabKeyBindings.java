package com.mathworks.services.binding;

import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.util.Log;

import java.io.InputStream;

/**
 * Stand-in for the host's shared key-binding manager (the engine's services library). The host
 * loads its actions and contexts from its own definitions; this stand-in loads the desktop's
 * action and context files that {@code widgets.desk.DTKeyBindings} names, the record lists'
 * context, the test toolstrip's actions and context (080), the editor's actions and context and the
 * code generation editor's context (018), once.
 */
public final class MatlabKeyBindings {

    private static KeyBindingManager sManager;

    private MatlabKeyBindings() { }

    public static synchronized KeyBindingManager getManager() {
        if (sManager == null) {
            sManager = new KeyBindingManager();
            try {
                InputStream actions = MatlabKeyBindings.class.getResourceAsStream("resources/DesktopActions.xml");
                if (actions != null) {
                    sManager.parseAndRegisterActions(actions);
                    for (String context : new String[] {"Desktop", "Recordlist"}) {
                        sManager.parseAndRegisterContexts(MatlabKeyBindings.class.getResourceAsStream(
                                "resources/" + context + "Context.xml"));
                    }
                }
                InputStream testActions = MatlabKeyBindings.class.getResourceAsStream("resources/RunTestsActions.xml");
                if (testActions != null) {
                    sManager.parseAndRegisterActions(testActions);
                    sManager.parseAndRegisterContexts(MatlabKeyBindings.class.getResourceAsStream(
                            "resources/RunTestsContext.xml"));
                }
                InputStream editorActions = MatlabKeyBindings.class.getResourceAsStream("resources/EditorActions.xml");
                if (editorActions != null) {
                    sManager.parseAndRegisterActions(editorActions);
                    sManager.parseAndRegisterContexts(MatlabKeyBindings.class.getResourceAsStream(
                            "resources/EditorContext.xml"));
                    sManager.parseAndRegisterContexts(MatlabKeyBindings.class.getResourceAsStream(
                            "resources/FindToolsContext.xml"));
                }
                InputStream coderContext = MatlabKeyBindings.class.getResourceAsStream("resources/CoderEditorContext.xml");
                if (coderContext != null) {
                    sManager.parseAndRegisterContexts(coderContext);
                }
            } catch (Exception e) {
                Log.logException(e);
            }
        }
        return sManager;
    }
}
