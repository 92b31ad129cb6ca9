/*
 * Gives coder editor message bars a shared base that holds a coder message model and a
 * text-component interface. It supplies defaults for the optional contributor hooks: no model
 * setup, no context menu items, no summary, the "no messages" paint, an always-on priority and
 * permanent validity. Subclasses can use the error and warning paint builders, which fade from
 * white to the code-analyzer colour read from the editor kit settings behind the held text
 * component.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorMessageBarContributor;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.services.ColorPrefs;
import com.mathworks.widgets.messagepanel.DefaultMessagePanelPainter;
import com.mathworks.widgets.messagepanel.MessagePanel;
import com.mathworks.widgets.text.STPInterface;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;

import javax.swing.text.EditorKit;

import org.jetbrains.annotations.NotNull;
import org.netbeans.editor.SettingsUtil;

public abstract class AbstractCoderMessageBarContributor implements EditorMessageBarContributor {
    /**
     * Used only to find the editor kit class whose settings supply the code-analyzer colours.
     */
    private final @NotNull STPInterface fStp;
    private final @NotNull CoderMessageModel fModel;

    public AbstractCoderMessageBarContributor(@NotNull CoderMessageModel model, @NotNull STPInterface stp) {
        fModel = model;
        fStp = stp;
    }

    @Override
    public void configureModel(Editor editor) {
        //  Do nothing by default
    }

    @Override
    public @NotNull CoderMessageModel getModel() {
        return fModel;
    }

    @Override
    public void contributeToContextMenu(MenuBuilder menuToContributeTo) {
        //  Do nothing by default: contribute no context menu items
    }

    @Override
    public boolean isPaintingSummary() {
        //  Do not paint a summary by default
        return false;
    }

    @Override
    public Paint getSummaryPaint() {
        //  Do nothing by default: return no special paint
        return DefaultMessagePanelPainter.NO_MESSAGES_PAINT;
    }

    @Override
    public EditorMessageBarContributor.Priority getPriority() {
        // Reports the always-on summary-providing priority even though isPaintingSummary returns
        // false by default.
        return EditorMessageBarContributor.Priority.ALWAYS_ON_PROVIDING_SUMMARY;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    Paint createErrorPaint() {
        // Runs diagonally from white at the top-left corner to the error colour at (PANEL_WIDTH,
        // PANEL_WIDTH), so a square panel of that width gets the full gradient.
        return new GradientPaint(0, 0,
                Color.WHITE,
                MessagePanel.PANEL_WIDTH, MessagePanel.PANEL_WIDTH,
                getCodeAnalyzerColor(ColorPrefs.MatlabColor.ERROR));
    }

    Paint createWarningPaint() {
        return new GradientPaint(0, 0,
                Color.WHITE,
                MessagePanel.PANEL_WIDTH, MessagePanel.PANEL_WIDTH,
                getCodeAnalyzerColor(ColorPrefs.MatlabColor.WARNING));
    }

    private Color getCodeAnalyzerColor(@NotNull ColorPrefs.MatlabColor matlabColor) {
        // Settings are looked up per editor kit class, so the colour follows whatever kit the text
        // component currently reports.
        final Class<? extends EditorKit> kitClass = fStp.getEditorKit().getClass();
        final String mcoString = matlabColor.getKey();
        // Falls back to the colour's preferred value when the kit has no setting under its key;
        // the result is cast to Color, so the stored setting must be a Color.
        return (Color) SettingsUtil.getValue(kitClass, mcoString, matlabColor.getPreferredColor());
    }

}
