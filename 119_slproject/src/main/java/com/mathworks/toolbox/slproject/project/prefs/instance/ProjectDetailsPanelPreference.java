/*
 * Keeps a project's details-panel split-pane state (size, ratio, collapsed) in one string map
 * under projectName + "DetailsView". That map is held by a ProjectInstancePreferenceManager rather
 * than by the inherited split-pane storage. Each setter rewrites the whole map through setData.
 * Each getter reads one entry and parses it, mapping a missing entry to zero or to
 * BooleanMapUtil's reading of null.
 */
package com.mathworks.toolbox.slproject.project.prefs.instance;

import com.mathworks.mlwidgets.explorer.ExplorerSplitPanePrefs;
import com.mathworks.toolbox.cmlinkutils.preferences.BooleanMapUtil;
import com.mathworks.toolbox.slproject.project.prefs.PreferenceStorage;

import java.util.HashMap;
import java.util.Map;

public class ProjectDetailsPanelPreference extends ExplorerSplitPanePrefs {
    private final ProjectInstancePreferenceManager fProjectInstancePreferenceManager;
    private static final String SUB_KEY = "DetailsView";
    private static final String SIZE = "size";
    private static final String RATIO = "ratio";
    private static final String COLLAPSED = "collapsed";

    public ProjectDetailsPanelPreference(PreferenceStorage projectInstancePreferenceStore, String projectName) {
        super("null");
        fProjectInstancePreferenceManager = new ProjectInstancePreferenceManager(projectInstancePreferenceStore,
                generateKey(projectName), createDefaults());
    }


    private static String generateKey(String projectName) {
        return projectName + SUB_KEY;
    }


    /**
     * Defaults are written as text. The literal 0 picks the int overload for the ratio too, so it
     * is stored as "0" rather than "0.0", which Double.parseDouble still reads as 0.0.
     */
    private static Map<String, String> createDefaults() {
        Map<String, String> defaultMap = new HashMap<>();
        defaultMap.put(SIZE, convert(0));
        defaultMap.put(RATIO, convert(0));
        defaultMap.put(COLLAPSED, BooleanMapUtil.convert(false));
        return defaultMap;
    }

    private static String convert(int value) {
        return Integer.toString(value);
    }
    private static String convert(double value) {
        return Double.toString(value);
    }

    /**
     * A missing key arrives as null and reads as 0; any other non-numeric text makes parseInt
     * throw NumberFormatException.
     */
    private static int parseInt(final String str) {
        return str == null ? 0 : Integer.parseInt(str);
    }
    private static double parseDouble(final String str) {
        return str == null ? 0 : Double.parseDouble(str);
    }

    /**
     * Fetches the whole stored map, replaces one key and writes the full map back, so the other
     * two entries survive each update.
     */
    private void setData(final String key,final String value) {
        Map<String, String> map = fProjectInstancePreferenceManager.getStringMap();
        map.put(key, value);
        fProjectInstancePreferenceManager.setStringMap(map);
    }

    private String getData(final String key) {
        final Map<String, String> map = fProjectInstancePreferenceManager.getStringMap();
        return map.get(key);
    }

    public void setSize(final int size) {
        setData(SIZE, convert(size));
    }

    public int getSize() {
        return parseInt(getData(SIZE));
    }

    public void setRatio(final double ratio) {
        setData(RATIO, convert(ratio));
    }

    public double getRatio() {
        return parseDouble(getData(RATIO));
    }

    public void setCollapsed(final boolean collapsed) {
        setData(COLLAPSED, BooleanMapUtil.convert(collapsed));
    }

    public boolean isCollapsed() {
        return BooleanMapUtil.convert(getData(COLLAPSED));
    }

}
