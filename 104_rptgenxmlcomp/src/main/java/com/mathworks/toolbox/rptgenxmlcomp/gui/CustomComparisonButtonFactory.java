package com.mathworks.toolbox.rptgenxmlcomp.gui;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.resources.ComparisonResources;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.LightButton;

import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Creates Compare and Merge buttons with strings retrieved from a shared
 * resource bundle.
 */
public class CustomComparisonButtonFactory {

    /**
     * Creates a Compare button with strings retrieved from a shared resource
     * bundle, and adds the ActionListener provided by the caller.
     * 
     * @param actionListener A context-bound ActionListener
     * @return The built compare button.
     */
    public static JButton createCompareButton(ActionListener actionListener) {
        // Compare and Merge buttons are built the same way and differ only in text, tooltip and
        // listener.
        return new ButtonBuilder(CompareButtonData.DISPLAY_STRING, CompareButtonData.TOOLTIP_TEXT, actionListener).getComponent();
    }

    /**
     * Creates a Merge button with strings retrieved from a shared resource
     * bundle, and adds the ActionListener provided by the caller.
     * 
     * @param actionListener A context-bound ActionListener
     * @return The built merge button.
     */
    public static JButton createMergeButton(ActionListener actionListener) {
        return new ButtonBuilder(MergeButtonData.DISPLAY_STRING, MergeButtonData.TOOLTIP_TEXT, actionListener).getComponent();
    }

    /** Non-constructable - only static methods. */
    private CustomComparisonButtonFactory() {}

    // Button should be constructed the same
    private static class ButtonBuilder implements ComponentBuilder {

        /**
         * Also used for Merge buttons, so lookups by component name cannot tell the two kinds
         * apart.
         */
        private static final String NAME = "compareButton";

        /**
         * Each builder creates its own LightButton, so every factory call returns a distinct
         * button.
         */
        private final JButton fCompareButton = new LightButton();

        private ButtonBuilder(String displayString, String toolTip, ActionListener actionListener) {
            fCompareButton.setText(displayString);
            fCompareButton.setToolTipText(toolTip);
            fCompareButton.setName(NAME);
            fCompareButton.addActionListener(actionListener);
            // Non-opaque, so whatever is painted behind the button shows through.
            fCompareButton.setOpaque(false);
        }

        @Override
        public JButton getComponent() {
            return fCompareButton;
        }
    }

    /** Data used to fill out Compare buttons. */
    private static class CompareButtonData {
        /**
         * Resolved once, when this holder class is first used on the first createCompareButton
         * call, and fixed from then on.
         */
        public static final String DISPLAY_STRING = ComparisonResources.getComparisonString("compare.button.label");
        public static final String TOOLTIP_TEXT = ComparisonResources.getComparisonString("compare.button.tooltip");
    }

    /** Data used to fill out Merge buttons. */
    private static class MergeButtonData {
        /**
         * Resolved once, when this holder class is first used on the first createMergeButton call.
         */
        public static final String DISPLAY_STRING = ComparisonResources.getComparisonString("merge.button.label");
        public static final String TOOLTIP_TEXT = ComparisonResources.getComparisonString("merge.button.tooltip");
    }

}
