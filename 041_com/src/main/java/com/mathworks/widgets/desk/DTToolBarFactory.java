/*
 * Builds Swing tool bars from a tool set and a configuration of visible item keys, and repairs
 * saved configurations against the current tool set. createToolBar tags a new non-floatable bar
 * with its key, label and row-append flag, then hands off to buildToolBar, which udpateToolBar
 * also calls to refill an existing bar in place. buildToolBar adds one component per visible key,
 * with an optional caption label before it and a separator for each separator key, then prunes
 * redundant separators. reconcile drops unknown or repeated keys from a user configuration and
 * splices in default keys that the user neither shows nor hides.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

public class DTToolBarFactory
{
    /**
     * Client property set on each item component, holding the tool set key it was built from.
     */
    public static final String TOOL_BAR_ITEM_PROPERTY_KEY = "ToolBarItemPropertyKey";
    /**
     * Client properties set on the bar itself by createToolBar, holding the bar key, its label and
     * its append-to-previous-row flag.
     */
    public static final String TOOL_BAR_KEY_PROPERTY_KEY = "ToolBarKey";
    public static final String TOOL_BAR_LABEL_PROPERTY_KEY = "ToolBarLabel";
    public static final String TOOL_BAR_APPEND_PROPERTY_KEY = "ToolBarAppend";

    public static JToolBar createToolBar(DTToolBarInfo toolBarInfo,
                                         DTToolBarConfiguration toolBarConfig,
                                         Object context)
    {
        MJToolBar toolBar = new MJToolBar();
        toolBar.setFloatable(false);
        toolBar.setName(toolBarInfo.getKey());
        toolBar.putClientProperty(TOOL_BAR_KEY_PROPERTY_KEY, toolBarInfo.getKey());
        toolBar.putClientProperty(TOOL_BAR_LABEL_PROPERTY_KEY, toolBarInfo.getLabel());
        toolBar.putClientProperty(TOOL_BAR_APPEND_PROPERTY_KEY, toolBarInfo.appendToPreviousRow());
        // A null configuration means there is no user layout, so the info's default layout is
        // used.
        if (toolBarConfig == null) {
            toolBarConfig = toolBarInfo.getDefaultConfig();
        }
        buildToolBar(toolBar, toolBarInfo.getToolSet(), toolBarConfig, context);
        return toolBar;
    }

    /**
     * Rebuilds an existing bar in place; the config is used as given, with no fallback to a
     * default.
     */
    public static void udpateToolBar(JToolBar toolBar, DTToolSet toolSet,
                                     DTToolBarConfiguration config, Object context)
    {
        buildToolBar(toolBar, toolSet, config, context);
    }

    /**
     * Returns defaultConfig when userConfig is null and userConfig itself when nothing needs
     * repair; otherwise returns a new configuration whose hidden list is rebuilt as every tool set
     * key left off the visible list.
     */
    public static DTToolBarConfiguration reconcile(DTToolSet toolSet,
                                                   DTToolBarConfiguration userConfig,
                                                   DTToolBarConfiguration defaultConfig)
    {
        if (userConfig == null) {
            return defaultConfig;
        }

        List keyList = toolSet.getKeys();
        // keyIndices[i] holds the position in visibleKeys of tool set key i, or -1 while that key
        // is not shown.
        int[] keyIndices = new int[keyList.size()];
        Arrays.fill(keyIndices, -1);

        List visibleKeys = new ArrayList(userConfig.getVisibleItemKeys());
        int index = 0;
        for (Iterator i = visibleKeys.iterator(); i.hasNext();) {
            String key = (String) i.next();
            // Separator keys are kept as often as they appear and are not matched against the tool
            // set, but they still occupy a position, so index advances past them.
            if (!key.equals("Tool Bar Separator Key")) {
                int keyIndex = keyList.indexOf(key);
                if (keyIndex == -1 || keyIndices[keyIndex] != -1) {
                    // Missing or duplicate so remove the key
                    i.remove();
                    continue;
                } else {
                    keyIndices[keyIndex] = index;
                }
            }
            index ++;
        }

        boolean visibleChanged = visibleKeys.size() != userConfig.getVisibleItemKeys().size();

        List hiddenKeys = userConfig.getHiddenItemKeys();
        List defaultKeys = defaultConfig.getVisibleItemKeys();
        // Second pass: a tool set key that is not yet shown is added only if the default layout
        // shows it and the user has not hidden it.
        for (index = 0; index < keyList.size(); index ++) {
            String key = (String) keyList.get(index);
            if (keyIndices[index] == -1) {
                int defaultIndex = defaultKeys.indexOf(key);
                if (defaultIndex != -1 && !hiddenKeys.contains(key)) {
                    int previousIndex;
                    // Walks back through the default list to the nearest earlier key that is
                    // already shown, skipping keys absent from the tool set or still unshown.
                    for (previousIndex = -1, defaultIndex -= 1;
                         defaultIndex >= 0 && previousIndex == -1; defaultIndex -= 1) {
                        String previousKey = (String) defaultKeys.get(defaultIndex);
                        int previousKeyIndex = keyList.indexOf(previousKey);
                        if (previousKeyIndex != -1) {
                            previousIndex = keyIndices[previousKeyIndex];
                        }
                    }
                    // No earlier default key is shown, so the key goes at the end.
                    if (previousIndex == -1) {
                        visibleKeys.add(key);
                    } else {
                        // Inserting after the predecessor moves every later item down one, so all
                        // recorded positions above previousIndex are bumped. Example: with tool
                        // set [A,B,C], user showing [A,C] and default showing [A,B,C], B's
                        // predecessor A sits at 0, B goes in at 1 and C moves from 1 to 2, giving
                        // [A,B,C].
                        visibleKeys.add(previousIndex + 1, key);
                        for (int j = 0; j < keyIndices.length; j ++) {
                            if (keyIndices[j] > previousIndex) {
                                keyIndices[j] ++;
                            }
                        }
                    }
                    // The key is unique in visibleKeys by now, so indexOf finds the slot just
                    // filled.
                    keyIndices[index] = visibleKeys.indexOf(key);
                    visibleChanged = true;
                }
            }
        }

        if (!visibleChanged) {
            return userConfig;
        }

        // Any tool set key still at -1 goes to the new hidden list, which replaces the user's
        // hidden list.
        hiddenKeys = new ArrayList();
        for (int i = 0; i < keyIndices.length; i ++) {
            if (keyIndices[i] == -1) {
                hiddenKeys.add(keyList.get(i));
            }
        }
        return new DTToolBarConfiguration(visibleKeys, hiddenKeys);
    }

    private static void buildToolBar(JToolBar toolBar, DTToolSet toolSet,
                                     DTToolBarConfiguration toolBarConfig, Object context)
    {
        // The more popup is switched off during the rebuild and switched back on at the end only
        // if it was on before.
        boolean morePopupEnabled = false;
        if (toolBar instanceof MJToolBar) {
            morePopupEnabled = ((MJToolBar) toolBar).isMorePopupEnabled();
            if (morePopupEnabled) {
                ((MJToolBar) toolBar).setMorePopupEnabled(false);
            }
        }
        // Items are rebuilt from scratch, and the bar's existing children are discarded.
        toolBar.removeAll();
        for (String key : toolBarConfig.getVisibleItemKeys()) {
            if (key.equals("Tool Bar Separator Key")) {
                toolBar.addSeparator();
            } else {
                Component component = toolSet.getComponent(key, context);
                // A key with no component in this context is skipped entirely, label included.
                if (component == null) {
                    continue;
                }

                if (toolSet.includeLabelOnBar(key)) {
                    String label = toolSet.getLabel(key);
                    MJLabel jlabel = new MJLabel(label + ":");
                    // For an editable combo box the label points at its editor component, the part
                    // that takes typed input.
                    if (component instanceof JComboBox && ((JComboBox) component).isEditable()) {
                        jlabel.setLabelForWithoutGrabbingFocus(((JComboBox) component).getEditor().getEditorComponent());
                    } else {
                        jlabel.setLabelForWithoutGrabbingFocus(component);
                    }
                    jlabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
                    MJToolBar.markAsNonEssential(jlabel);
                    toolBar.add(jlabel);
                }

                if (component instanceof JComponent) {
                    ((JComponent) component).putClientProperty(
                        TOOL_BAR_ITEM_PROPERTY_KEY, key);
                }

                // An existing component name is kept; only unnamed components get the key as their
                // name.
                if (component.getName() == null) {
                    component.setName(key);
                }
                toolBar.add(component);
            }
        }
        // Skipped items and leading or adjacent separator keys can leave stray separators, which
        // are pruned here.
        removeExtraSeparators(toolBar);
        if (morePopupEnabled) {
            ((MJToolBar) toolBar).setMorePopupEnabled(true);
        }
    }

    /**
     * Removes separators at the start, all but the first of any adjacent run, and one at the end.
     * Example: [sep, X, sep, sep, Y, sep] becomes [X, sep, Y, sep] after the loop and [X, sep, Y]
     * after the trailing check.
     */
    private static void removeExtraSeparators(JToolBar toolBar)
    {
        // Iterates over a snapshot array so that removals do not disturb the loop.
        Component[] components = toolBar.getComponents();

        // Remove duplicate separators from the tool bar
        boolean lastWasSeparator = true;
        for (Component component : components) {
            boolean thisIsSeparator = component instanceof JSeparator ||
                component instanceof MJToolBar.VisibleSeparator;
            if (thisIsSeparator) {
                if (lastWasSeparator) {
                    toolBar.remove(component);
                }
            }
            // Records the kind of the component just seen even when it was removed, so each
            // further separator in a run is also removed.
            lastWasSeparator = thisIsSeparator;
        }

        // Remove any separator at the end of the tool bar
        int count = toolBar.getComponentCount();
        // After the loop no two separators are adjacent, so at most one trailing separator
        // remains.
        Component last = (count > 0) ? toolBar.getComponent(count - 1) : null;
        if (last instanceof JSeparator || last instanceof MJToolBar.VisibleSeparator) {
            toolBar.remove(last);
        }
    }
}
