/*
 * Adds a call hierarchy item to the editor's right-click menu. It maps the mouse position to the
 * narrowest call site in the code info model. If no call site is mapped there, it falls back to
 * the IDE's active function, searched first in the sidebar selection and then among the functions
 * of the active file. Choosing the item reveals the sidebar's call tree view for the stored input
 * key and shows the hierarchy of the call site's target or of that function. activate must run
 * first, since until then the client field is null and no item is added.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuContext;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.coder.model.CallTree.CallSite;
import com.mathworks.toolbox.coder.model.ClassInfo;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.nide.LocationTree;
import com.mathworks.toolbox.coder.nide.MappedInfoLocation;
import com.mathworks.toolbox.coder.nide.Nide;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.nide.NideSourceArtifact;
import com.mathworks.toolbox.coder.nide.editor.CoderMenuContributor;
import com.mathworks.toolbox.coder.nide.editor.EditorIntegrationContext;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.files.CallTreeFileSetView;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.text.BadLocationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CallHierarchyMenuContributor extends CoderMenuContributor
{
    /**
     * These three stay null until activate; contributeToContextMenu checks only the client field
     * before using them.
     */
    private CoderNideClient fNideClient;
    private NideAppModel fAppModel;
    private String fInputKey;

    void activate(CoderNideClient nideClient, NideAppModel appModel, String inputKey)
    {
        fNideClient = nideClient;
        fAppModel = appModel;
        fInputKey = inputKey;
    }

    @Override
    protected void contributeToContextMenu(Editor editor,
                                           MenuBuilder builder,
                                           EditorIntegrationContext coderContext)
    {
        // Mapping the mouse to a text offset below needs the SyntaxTextPane API, so other text
        // components get no item.
        if(fNideClient == null || !(editor.getTextComponent() instanceof SyntaxTextPane))
            return;

        NideSourceArtifact source = coderContext.getSourceArtifact(editor);
        if(source == null)
            return;

        SyntaxTextPane textPane = (SyntaxTextPane)editor.getTextComponent();
        int mousePos = getPositionFromMouse(textPane);
        // A negative value means the mouse is outside the pane or has no text offset, since
        // getPositionFromMouse returns -1 in both cases.
        if(mousePos < 0)
            return;

        LocationTree<CallSite> locations =
            coderContext.getIDE().getCodeInfoModel().getLocations(source, CallSite.class);
        if(locations == null)
            return;

        MappedInfoLocation<CallSite> siteLocation = locations.getNarrowestLocationMapped(mousePos);
        CallSite enclosingSite = siteLocation != null ? siteLocation.getCodeInfoLocation().getValue() : null;
        // The active-function fallback runs only when no call site location is mapped at the
        // mouse; a mapped location whose value is null leaves both null, so no item is added.
        Function enclosingFunction =
            siteLocation == null ? findEnclosingFunction(coderContext.getIDE()) : null;
        if(enclosingSite != null || enclosingFunction != null)
        {
            builder.getPopupMenu().addSeparator();
            builder.getPopupMenu().add(createAction(enclosingSite, enclosingFunction));
        }
    }

    @Override
    protected void contributeToMenu(Editor editor,
                                    MenuContext menuContext,
                                    EditorIntegrationContext coderContext) { }

    @NotNull
    private Action createAction(@Nullable final CallSite callSite,
                                @Nullable final Function function)
    {
        // The caller's check guarantees at least one is non-null, and the caller never passes
        // both, because the function lookup only happens when no site location was found.
        assert callSite != null || function != null;

        final String labelFormat = CoderResources.getString("wfa.editor.callHierarchy.labelFormat");
        // The label names the call site's target, not the function that contains the call, so
        // right-clicking a call to foo labels the item with foo.
        final String functionName = callSite != null ? callSite.getTarget().getName() : function.getName();
        return new MJAbstractAction(String.format(labelFormat, functionName))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                CallTreeFileSetView view = fNideClient.getSidebar().getCallTreeView();
                // With no call tree view the action does nothing, not even switching the sidebar's
                // visible view.
                if(view == null)
                    return;

                fNideClient.getSidebar().setVisibleFileSetView(fInputKey, view);
                if(callSite != null)
                    view.showCallHierarchy(callSite);
                else
                    view.showCallHierarchy(function);
            }
        };
    }

    //
    // This function is only called if the user right-clicks somewhere in the
    // editor in between calls.  If the currently selected function has the
    // active function's name, it is used.  Otherwise, we'll try to find
    // a function defined in the right-clicked-on file with the same name as
    // the active function.  If all else fails, no menu item is shown.
    //
    @Nullable
    private Function findEnclosingFunction(Nide nide)
    {
        String functionName = nide.getActiveFunctionName();
        File file = nide.getActiveFile();
        if(functionName == null || file == null)
            return null;

        Function selectedFunction = fNideClient.getSidebar().getSelectedFunction(fInputKey);
        // Names are compared with String.equals, so case must match exactly.
        if(selectedFunction != null && selectedFunction.getName().equals(functionName))
            return selectedFunction;

        Map<File, List<Function>> functionsByFile = fAppModel.getCurrentModel().getFunctionsByFile();
        // The active file has no function list in the current model, so there is nothing to
        // search.
        if(!functionsByFile.containsKey(file))
            return null;

        //
        // If there's a currently selected function, we'll first look for
        // functions that are in the same class as that function.
        //
        ClassInfo selectedClass =
            selectedFunction != null ? fAppModel.getCurrentModel().getClassInfo(selectedFunction) : null;

        // Class match uses ClassInfo.equals on the model's class info for each candidate; a
        // selected function with no class info skips straight to the name-only search below.
        if(selectedClass != null)
        {
            for(Function function : functionsByFile.get(file))
            {
                if(function.getName().equals(functionName) &&
                   selectedClass.equals(fAppModel.getCurrentModel().getClassInfo(function)))
                {
                    return function;
                }
            }
        }

        // Falls back to the first same-named function in the file's list order, whatever its
        // class.
        for(Function function : functionsByFile.get(file))
        {
            if(function.getName().equals(functionName))
                return function;
        }
        return null;
    }
    
    /**
     * Returns the document offset under the mouse, or -1 when the mouse is not over the pane or
     * getPosFromPoint throws BadLocationException.
     */
    private static int getPositionFromMouse(SyntaxTextPane view)
    {
        final Point mousePos = view.getMousePosition();
        if(mousePos != null)
        {
            try
            {
                return view.getPosFromPoint(mousePos);
            }
            catch(BadLocationException ignored) { }
        }
        return -1;
    }
}
