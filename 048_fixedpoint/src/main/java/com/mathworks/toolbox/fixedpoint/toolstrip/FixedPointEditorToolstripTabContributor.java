/*
 * Adds a fixed-point dropdown tool to the MATLAB editor toolstrip, with its tool definitions read
 * from an XML resource. getTSTabConfiguration builds a tab holding one section with that dropdown.
 * contributeToEditorTab reloads the tool set and binds its actions to the given editor. It then
 * adds the dropdown to the editor's contents. The fToolSet field is replaced on each contribution,
 * so getSupportingToolSets returns whichever tool set was loaded last.
 */
package com.mathworks.toolbox.fixedpoint.toolstrip;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorToolstripTabContributor;
import com.mathworks.toolbox.fixedpoint.FixedPointMenuAction;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

public class FixedPointEditorToolstripTabContributor implements EditorToolstripTabContributor {

    /**
     * Until contributeToEditorTab runs, this tool set has no actions attached by this class.
     */
    private TSToolSet fToolSet = new TSToolSet(TSToolSetContents.readToolSetContents(FixedPointEditorToolstripTabContributor.class, "resources/FixedPointToolset.xml"));
    /**
     * Shared by the tab configuration and the contents entry so both refer to the same tool set
     * name.
     */
    private static final String TS_TOOLSET_ID = "fixed_point_editor_toolset";

    @Override
    public boolean isApplicable(Editor editor) {
        // Accepts every editor; the language check happens in contributeToEditorTab instead.
        return true;
    }

    @Override
    public List<TSToolSet> getSupportingToolSets() {
        return Arrays.asList(fToolSet);
    }

    @Override
    public TSTabConfiguration getTSTabConfiguration() {

        // ResourceBundle.getBundle throws MissingResourceException if the bundle or key cannot be
        // found.
        String tabTitle = ResourceBundle.getBundle("com.mathworks.toolbox.fixedpoint.toolstrip.resources.RES_fixedpoint_Toolstrip").getString("quickaccessbar.section.name");
        String tabId = "FIXED_POINT";
        TSTabConfiguration configuration = new TSTabConfiguration(tabId, tabTitle);

        // The section reuses the tab id and has an empty title; addTool below targets it by that
        // id.
        configuration.addSection(tabId, "");

        configuration.addTool(tabId, new TSTabConfiguration.ToolParameters("fixpoint_dropdown", TS_TOOLSET_ID));

        return configuration;
    }

    @Override
    public void contributeToEditorTab(TSTabConfiguration configuration,
                                      TSToolSetContents contents,
                                      Editor editor) {
        // Reload the tool set so the actions are bound to this editor
            fToolSet = new TSToolSet(TSToolSetContents.readToolSetContents(FixedPointEditorToolstripTabContributor.class,
                    "resources/FixedPointToolset.xml"));
        
        // Non-M editors still get the dropdown added below, but no actions are bound to it.
        if (editor.getLanguage() instanceof MLanguage) {
            // The dropdown and fi_constructor each get their own action instance from the same
            // factory.
            fToolSet.configureAndAdd("fixpoint_dropdown", FixedPointMenuAction.createFiConstructorAction(editor));
            fToolSet.configureAndAdd("fi_constructor", FixedPointMenuAction.createFiConstructorAction(editor));
            fToolSet.configureAndAdd("fimath_constructor", FixedPointMenuAction.createFiMathConstructorAction(editor));
            fToolSet.configureAndAdd("numerictype_constructor", FixedPointMenuAction.createNumericTypeConstructorAction(editor));

        }

            // Runs for every editor and declares a dependency on insert_group in editor_toolset.
            contents.addTool(
                    new TSToolSetContents.ToolParameters("fixpoint_dropdown").setToolSetName(TS_TOOLSET_ID),
                    new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency("insert_group", "editor_toolset")}
            );

    }

    @Override
    public int getPriority() {
        return 1;
    }
}
