package org.netbeans.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Stands in for the early NetBeans editor library's SettingsUtil: typed reads of Settings. */
public class SettingsUtil {

    private SettingsUtil() {
    }

    public static Object getValue(Class kitClass, String settingName, Object defaultValue) {
        Object v = Settings.getValue(kitClass, settingName);
        return (v != null) ? v : defaultValue;
    }

    public static String getString(Class kitClass, String settingName, String defaultValue) {
        Object v = Settings.getValue(kitClass, settingName);
        return (v instanceof String) ? (String) v : defaultValue;
    }

    public static int getInteger(Class kitClass, String settingName, int defaultValue) {
        Object v = Settings.getValue(kitClass, settingName);
        return (v instanceof Integer) ? ((Integer) v).intValue() : defaultValue;
    }

    public static int getPositiveInteger(Class kitClass, String settingName, int defaultValue) {
        int v = getInteger(kitClass, settingName, defaultValue);
        return (v > 0) ? v : defaultValue;
    }

    public static boolean getBoolean(Class kitClass, String settingName, boolean defaultValue) {
        Object v = Settings.getValue(kitClass, settingName);
        return (v instanceof Boolean) ? ((Boolean) v).booleanValue() : defaultValue;
    }

    public static boolean getBoolean(Class kitClass, String settingName, Boolean defaultValue) {
        return getBoolean(kitClass, settingName, defaultValue != null && defaultValue.booleanValue());
    }

    public static int getInteger(Class kitClass, String settingName, Integer defaultValue) {
        return getInteger(kitClass, settingName, defaultValue == null ? 0 : defaultValue.intValue());
    }

    public static List getList(Class kitClass, String settingName) {
        Object v = Settings.getValue(kitClass, settingName);
        return (v instanceof List) ? (List) v : new ArrayList();
    }

    /** A copy of the list setting in the map (empty if none). */
    @SuppressWarnings("unchecked")
    public static List getClonedList(Map settingsMap, String settingName) {
        Object v = (settingsMap == null) ? null : settingsMap.get(settingName);
        return (v instanceof List) ? new ArrayList((List) v) : new ArrayList();
    }

    public static List getClonedList(Class kitClass, String settingName) {
        return new ArrayList(getList(kitClass, settingName));
    }

    /** Appends the items to the list setting in the map. */
    @SuppressWarnings("unchecked")
    public static void updateListSetting(Map settingsMap, String settingName, Object[] addToList) {
        if (settingsMap != null && addToList != null) {
            List l = getClonedList(settingsMap, settingName);
            l.addAll(Arrays.asList(addToList));
            settingsMap.put(settingName, l);
        }
    }

    @SuppressWarnings("unchecked")
    public static void updateListSetting(Class kitClass, String settingName, Object[] addToList) {
        if (addToList != null) {
            List l = getClonedList(kitClass, settingName);
            l.addAll(Arrays.asList(addToList));
            Settings.setValue(kitClass, settingName, l);
        }
    }

    public static Coloring getColoring(Class kitClass, String coloringName, boolean printingSet) {
        return (Coloring) getColoring(kitClass, coloringName, printingSet, true);
    }

    /** The coloring named so; an Evaluator is asked for its value when evaluateEvaluators. */
    public static Object getColoring(Class kitClass, String coloringName, boolean printingSet,
                                     boolean evaluateEvaluators) {
        String name = coloringName + (printingSet ? SettingsNames.COLORING_NAME_PRINT_SUFFIX
                                                  : SettingsNames.COLORING_NAME_SUFFIX);
        return Settings.getValue(kitClass, name, evaluateEvaluators);
    }

    public static Coloring getTokenColoring(TokenContextPath tcp, TokenCategory tokenIDOrCategory,
                                            boolean printingSet, Class kitClass) {
        Object c = getColoring(kitClass, tcp.getFullTokenName(tokenIDOrCategory), printingSet, true);
        return (c instanceof Coloring) ? (Coloring) c : null;
    }

    public static void setColoring(Class kitClass, String coloringName, Object coloring, boolean printingSet) {
        Settings.setValue(kitClass, coloringName + (printingSet ? SettingsNames.COLORING_NAME_PRINT_SUFFIX
                                                                : SettingsNames.COLORING_NAME_SUFFIX), coloring);
    }

    /** Fills the colorings of a token context's tokens and categories, on screen and printed. */
    public static abstract class TokenColoringInitializer extends Settings.AbstractInitializer {
        private final TokenContext tokenContext;

        public TokenColoringInitializer(TokenContext tokenContext) {
            this(tokenContext, tokenContext.getNamePrefix() + "token-coloring-initializer");
        }

        public TokenColoringInitializer(TokenContext tokenContext, String initializerName) {
            super(initializerName);
            this.tokenContext = tokenContext;
        }

        @SuppressWarnings("unchecked")
        public void updateSettingsMap(Class kitClass, Map settingsMap) {
            for (TokenContextPath tcp : tokenContext.getAllContextPaths()) {
                List<TokenCategory> all = new ArrayList<TokenCategory>();
                all.addAll(Arrays.asList(tokenContext.getTokenCategories()));
                all.addAll(Arrays.asList(tokenContext.getTokenIDs()));
                for (TokenCategory tc : all) {
                    String name = tcp.getFullTokenName(tc);
                    Object c = getTokenColoring(tcp, tc, false);
                    if (c != null) settingsMap.put(name + SettingsNames.COLORING_NAME_SUFFIX, c);
                    Object pc = getTokenColoring(tcp, tc, true);
                    if (pc != null) settingsMap.put(name + SettingsNames.COLORING_NAME_PRINT_SUFFIX, pc);
                }
            }
        }

        public abstract Object getTokenColoring(TokenContextPath tokenContextPath,
                                                TokenCategory tokenIDOrCategory, boolean printingSet);
    }
}
