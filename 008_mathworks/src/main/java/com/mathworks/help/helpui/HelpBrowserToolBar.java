/*
 * Builds the Help browser's toolbar: a non-floating JToolBar with an etched border. It holds one
 * button per supplied standard HTML action, followed by any extra buttons the caller passes. The
 * toolbar, the buttons and the icons are all made by the injected ComponentHelper. This class only
 * names them, sets tooltips and accessible names, and fixes their order. Construction is asserted
 * to run on the Swing event thread, and the finished component is read with getComponent.
 */
package com.mathworks.help.helpui;

import com.mathworks.html.HtmlActions;
import com.mathworks.html.StandardHtmlActionId;

import java.awt.Container;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class HelpBrowserToolBar {

    private final JToolBar fToolbar;

    private final ComponentHelper fComponentHelper;

    public HelpBrowserToolBar(HtmlActions htmlActions, ComponentHelper componentHelper) {
        // Uses the basic action set from htmlActions and adds no extra buttons.
        this(htmlActions.getBasicActions(), componentHelper, null);
    }

    public HelpBrowserToolBar(Map<StandardHtmlActionId, ? extends Action> actionMap,
                              ComponentHelper componentHelper,
                              Collection<? extends JButton> additionalButtons) {
        // The check runs only when assertions are enabled; otherwise a call from another thread
        // goes ahead.
        assert(SwingUtilities.isEventDispatchThread()) : "HelpBrowserToolBar must be created on the EDT.";
        // Must be assigned before createToolbar, which reads this field; in the other order
        // createToolbar would dereference null.
        fComponentHelper = componentHelper;
        fToolbar = createToolbar();
        fToolbar.setName("HelpBrowserToolBar");
        fToolbar.getAccessibleContext().setAccessibleName("HelpBrowserToolBar");
        fToolbar.setBorder(BorderFactory.createEtchedBorder());
        fToolbar.setFloatable(false);
        addStandardActions(fToolbar, actionMap);
        // Standard action buttons are already in place, so the caller's buttons always follow
        // them.
        if (additionalButtons != null) {
            addButtons(fToolbar, additionalButtons);
        }
    }

    private void addStandardActions(Container container, Map<StandardHtmlActionId, ? extends Action> actions) {
        // LinkedHashSet keeps insertion order, so buttons appear in StandardHtmlActionId
        // declaration order whatever the map's own order is.
        Collection<JButton> buttons = new LinkedHashSet<JButton>();
        for (StandardHtmlActionId actionId : StandardHtmlActionId.values()) {
            Action action = actions.get(actionId);
            // Ids absent from the map get no button.
            if (action != null) {
                // getActionButton returns null for ids it does not handle; the set then holds at
                // most one null, which addButtons skips.
                buttons.add(getActionButton(actionId, action));
            }
        }
        if (!buttons.isEmpty()) {
            addButtons(container, buttons);
        }
    }

    private void addButtons(Container container, Collection<? extends JButton> buttons) {
        for (JButton button : buttons) {
            // Null entries, whether from the standard set or from the caller's collection, are
            // skipped.
            if (button != null) {
                container.add(button);
                // Each button is drawn without its border once it is in the container.
                button.setBorderPainted(false);
            }
        }
    }

    /**
     * Each handled id gets a fixed component name, plus a localized tooltip and alternate text
     * from the resource bundle. The alternate text is passed to getIcon and becomes the label if
     * no icon comes back. Any id outside the seven cases returns null.
     */
    private JButton getActionButton(StandardHtmlActionId actionId, Action action) {
        JButton actionButton = null;
        switch (actionId) {
            case COPY:
                String copyButtonAlternateText = HelpBrowserUtils.getString("helpbrowser.toolbar.button.copy.alttext");
                actionButton = createActionButton(getIcon(actionId, copyButtonAlternateText), "CopyButton", action,
                                                 HelpBrowserUtils.getString("helpbrowser.toolbar.button.copy.tooltiptext"),
                                                 copyButtonAlternateText);
                break;
            case FIND:
                String findButtonAlternateText = HelpBrowserUtils.getString("helpbrowser.toolbar.button.find.alttext");
                actionButton = createActionButton(getIcon(actionId, findButtonAlternateText), "FindButton", action,
                                                  HelpBrowserUtils.getString("helpbrowser.toolbar.button.find.tooltiptext"),
                                                  findButtonAlternateText);
                break;
            case GO_BACK:
                String backButtonAlternateText = HelpBrowserUtils.getString("helpbrowser.toolbar.button.back.alttext");
                actionButton = createActionButton(getIcon(actionId, backButtonAlternateText), "BackButton", action,
                                                 HelpBrowserUtils.getString("helpbrowser.toolbar.button.back.tooltiptext"),
                                                 backButtonAlternateText);
                break;
            case GO_FORWARD:
                String forwardButtonAlternateText = HelpBrowserUtils.getString("helpbrowser.toolbar.button.forward.alttext");
                actionButton = createActionButton(getIcon(actionId, forwardButtonAlternateText), "ForwardButton", action,
                                                 HelpBrowserUtils.getString("helpbrowser.toolbar.button.forward.tooltiptext"),
                                                 forwardButtonAlternateText);
                break;
            case PRINT:
                String printButtonAlternateText = HelpBrowserUtils.getString("helpbrowser.toolbar.button.print.alttext");
                actionButton = createActionButton(getIcon(actionId, printButtonAlternateText), "PrintButton", action,
                                                  HelpBrowserUtils.getString("helpbrowser.toolbar.button.print.tooltiptext"),
                                                  printButtonAlternateText);
                break;
            case RELOAD:
                String refreshButtonAlternateText = HelpBrowserUtils.getString("helpbrowser.toolbar.button.refresh.alttext");
                actionButton = createActionButton(getIcon(actionId, refreshButtonAlternateText), "RefreshButton", action,
                                                  HelpBrowserUtils.getString("helpbrowser.toolbar.button.refresh.tooltiptext"),
                                                  refreshButtonAlternateText);
                break;
            case VIEW_SOURCE:
                String viewSourceButtonAlternateText = HelpBrowserUtils.getString("helpbrowser.toolbar.button.pagesource.alttext");
                actionButton = createActionButton(getIcon(actionId, viewSourceButtonAlternateText), "PageSourceButton", action,
                                                  HelpBrowserUtils.getString("helpbrowser.toolbar.button.pagesource.tooltiptext"),
                                                  viewSourceButtonAlternateText);
                break;
            default:
                break;
        }
        return actionButton;
    }

    private JButton createActionButton(Icon buttonIcon, String name, Action action, String toolTip, String alternateText) {
        JButton button = createButton(action);
        button.setName(name);
        // The same string is used as component name and accessible name, so the button can be
        // found by either.
        button.getAccessibleContext().setAccessibleName(name);
        button.setToolTipText(toolTip);
        if (buttonIcon != null) {
            button.setIcon(buttonIcon);
        } else {
            // No icon available. Set text instead.
            button.setText(alternateText);
        }
        return button;
    }

    /**
     * Returns the same toolbar each time; all buttons were added in the constructor.
     */
    public JComponent getComponent() {
        return fToolbar;
    }

    private JToolBar createToolbar() {
        // Delegates to the ComponentHelper, which decides the toolbar's look.
        return fComponentHelper.createToolbar();
    }

    private JButton createButton(Action action) {
        return fComponentHelper.createButton(action);
    }

    private Icon getIcon(StandardHtmlActionId actionId, String alternateText) {
        // A null result makes createActionButton show the alternate text instead of an icon.
        return fComponentHelper.getIcon(actionId, alternateText);
    }
}
