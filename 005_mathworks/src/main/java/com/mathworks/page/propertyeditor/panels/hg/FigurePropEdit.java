/*
 * Builds a property editor for figure objects as a tab panel with a single style tab. The tab's
 * group lays out, in one grid-bag panel, widgets for background color, menu bar, name, number
 * title, renderer mode and renderer, backing store and double buffering. Those widgets are split
 * into sections by separators. getTabNames, mtGetDefaultTab and mtGetNonDefaultTabs together
 * describe exactly one tab and no extra tabs. propertyChanged rewrites each outgoing edit so that
 * choosing a renderer also switches RendererMode to manual. fRenderCombobox and fDblBuff are
 * assigned only while the style group is constructed, so they stay null until mtGetDefaultTab has
 * run.
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.CheckboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.ColorPickerWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EditfieldWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EnumComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.PropEditWidget;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;
import com.mathworks.page.utils.TwoPartSeparator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Provides the figure property editor.
 */
public class FigurePropEdit extends PropEditTabPanel {
    //	RESOURCES, CONSTANTS
    private static ResourceBundle fRes =
        ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    public static final String TAB_STYLE = fRes.getString("tabname.style");
    public static final String TAB_TITLE = fRes.getString("figure.tabname.title");
    public static final String TAB_RENDERING = fRes.getString("figure.tabname.rendering");
    //	LOCAL WIDGETS
    private EnumComboboxWidget fRenderCombobox = null;
    /**
     * Held as fields rather than locals, but set only inside the FigureStyleTab constructor; they
     * are null before that.
     */
    private CheckboxWidget fDblBuff = null;
    //
    //	INTERNAL GROUP CLASSES
    //
    private class FigureStyleTab extends PropEditGroup {
        public FigureStyleTab(final PropertyEnumChoices choices) {
            GridBagConstraints cons = new GridBagConstraints();
            PropEditPanel panel = new PropEditPanel(this);
            // Zero insets plus placing the grid panel at NORTH keeps the rows at their preferred
            // height at the top instead of stretching to fill the tab.
            this.setLayout(new BorderLayout(PropEditPanel.DEFAULT_HGAP, PropEditPanel.DEFAULT_VGAP));
            this.setInsets(new Insets(0, 0, 0, 0));
            this.add(panel, BorderLayout.NORTH);
            panel.setLayout(new GridBagLayout());
            // background color
            ColorPickerWidget wColor = new ColorPickerWidget("Color", choices);
            PropEditPanel.AddLabelControl(wColor, fRes.getString("figure.prompt.Color"), 1.0, true, panel, cons);
            // menu bar
            EnumComboboxWidget wMenu = new EnumComboboxWidget("MenuBar", choices);
            wMenu.setEnumNames(new String[]{fRes.getString("figure.MenuBar.none"),
                                            fRes.getString("figure.MenuBar.figure")});
            PropEditPanel.AddLabelControl(wMenu, fRes.getString("figure.Menu"), 1.0, true, panel, cons);
            EditfieldWidget wName = new EditfieldWidget("Name", 1);
            PropEditPanel.AddLabelControl(wName, fRes.getString("figure.prompt.Name"), 1.0, true, panel, cons);
            CheckboxWidget wNumberTitle = new CheckboxWidget("NumberTitle");
            PropEditPanel.AddLabelControl(wNumberTitle, fRes.getString("figure.prompt.NumberTitle"), 1.0, true, panel, cons);
            wNumberTitle.setPromptString(fRes.getString("axes.prompt.show"));
            // rendering methods
            PropEditPanel.ConstrainAddSeparator(true, panel, cons);
            CheckboxWidget wRendererMode = new CheckboxWidget("RendererMode", choices);
            // The mode checkbox is added with false and the renderer combobox right after with
            // true, the same pairing the colorbar editor uses for a mode checkbox followed by its
            // value control.
            PropEditPanel.AddLabelControl(wRendererMode, fRes.getString("figure.Renderer"), 1.0, false, panel, cons);
            wRendererMode.setPromptString(fRes.getString("axes.prompt.auto"));
            fRenderCombobox = new EnumComboboxWidget("Renderer", choices);
            // Maps each renderer value to its localized display name; keys must match the property
            // values exactly, including the case of "OpenGL".
            Hashtable nameTable = new Hashtable(4, 1);
            nameTable.put("painters", fRes.getString("figure.Renderer.painters"));
            nameTable.put("zbuffer", fRes.getString("figure.Renderer.zbuffer"));
            nameTable.put("OpenGL", fRes.getString("figure.Renderer.OpenGL"));
            fRenderCombobox.setEnumNames(nameTable);
            PropEditPanel.ConstrainAddControl(fRenderCombobox, 2.0, true, panel, cons);
            // Blank prompt, so the only label for this row is the one given to the RendererMode
            // checkbox.
            fRenderCombobox.setPromptString("");
            // backing store and double buffering
            PropEditPanel.ConstrainAddSeparator(true, panel, cons);
            PropEditWidget wBackingStore = new CheckboxWidget("BackingStore");
            PropEditPanel.AddLabelControl(wBackingStore, fRes.getString("figure.prompt.BackingStore"),
                    1.0, true, panel, cons);
            wBackingStore.setPromptString(fRes.getString("figure.prompt.Use"));
            fDblBuff = new CheckboxWidget("DoubleBuffer");
            PropEditPanel.AddLabelControl(fDblBuff, fRes.getString("figure.prompt.DoubleBuffer"), 1.0, true, panel, cons);
            fDblBuff.setPromptString(fRes.getString("figure.prompt.Use"));
            // Added without a constraint, so BorderLayout places the separator in the center,
            // below the grid panel at NORTH.
            this.add(new TwoPartSeparator());
        }

        /**
         * Only delegates to the superclass; unlike the colorbar editor, no widget is enabled or
         * disabled from a mode value here.
         */
        public void initialize(final PropertyPair values) {
            super.initialize(values);
        }
    }

    @Override
    protected String[] getTabNames() {
        // One entry, matching the single group returned by mtGetDefaultTab.
        return new String[]{
            TAB_STYLE
        };
    }

    @Override
    protected PropEditGroup mtGetDefaultTab(final PropertyEnumChoices choices) {
        return new FigureStyleTab(choices);
    }

    @Override
    protected Component[] mtGetNonDefaultTabs(final PropertyEnumChoices choices) {
        // Empty array, so the style tab is the only tab.
        return new Component[0];
    }

    /**
     * For example, picking OpenGL turns the pair {Renderer=OpenGL} into {Renderer=OpenGL,
     * RendererMode=manual}. The put must happen before the superclass call so that both properties
     * travel in the same pair.
     */
    public void propertyChanged(final PropertyPair prop) {
        // when the user selects a renderer, change the renderermode to manual.
        if (prop.containsProperty("Renderer")) {
            prop.put("RendererMode", "manual");
        }
        super.propertyChanged(prop);
    }

    /**
     * Build the custom portion of the help topic key.
     * @return  help topic key for this panel.
     */
    public String getHelpTopicKeyName() {
        // Prepends "proped_figure_" to whatever key the superclass builds.
        return new StringBuffer().append("proped_figure_").append(super.getHelpTopicKeyName()).toString();
    }

    /**
     * Build the custom portion of the help topic map.
     * @return  help topic map name for this panel.
     */
    public String getHelpTopicMapName() {
        return "figure_proped";
    }

    /**
     * Creates the FigurePropEdit as a PropEditTabPanel
     * @param choices property/choice String[] pairs
     */
    public FigurePropEdit(final PropertyEnumChoices choices) {
        // Only forwards choices; no widgets are created here.
        super(choices);
    }
}//end class FigurePropEdit
