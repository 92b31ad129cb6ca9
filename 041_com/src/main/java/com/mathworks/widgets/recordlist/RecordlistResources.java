/*
 * Loads the recordlist resource bundle once, when the class is initialized, and hands out its
 * strings through package-private getters. Each getter caches its string in a matching static
 * field the first time it is called. The getters can be called in any order. getBundle is the only
 * public member and gives code outside the package the bundle itself. A key missing from the
 * bundle makes its getter throw MissingResourceException.
 */
package com.mathworks.widgets.recordlist;

import java.util.ResourceBundle;

/**
 * Lazily loaded strings from the recordlist resource bundle.
 */
public class RecordlistResources {

    /**
     * A null field means the string has not been fetched yet; the matching getter fills it on
     * first use and returns the cached value after that.
     */
    private static String sRecordSingular = null;
    private static String sRecordPlural = null;
    private static String sContribFilterError = null;
    private static String sNegatedFilterError = null;
    private static String sDeleteConfirmDialog = null;
    private static String sSortMenu = null;
    private static String sSortAscending = null;
    private static String sSortDescending = null;
    private static String sRefreshMenu = null;
    private static String sDuplicateMenu = null;
    private static String sDeleteMenu = null;
    private static String sOpenSelectionMenu = null;
    private static String sOpenSelectionTip = null;
    private static String sSelectAllMenu = null;

    /**
     * If the bundle cannot be found, ResourceBundle.getBundle throws MissingResourceException
     * during class initialization, and no member of this class can then be used.
     */
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.widgets.recordlist.resources.RES_Recordlist");

    /**
     * The private constructor means the class is only used through its static members.
     */
    private RecordlistResources() {
    }

    /**
     * Returns the same bundle instance on every call, so callers can read keys that have no getter
     * here.
     */
    public static ResourceBundle getBundle() {
        return sRes;
    }

    static String getRecordSingular() {
        // getString never returns null; it throws for a missing key instead. The field then stays
        // null, so each later call tries the lookup again and throws again.
        if (sRecordSingular == null) {
            sRecordSingular = sRes.getString("record.name.singluar");
        }
        return sRecordSingular;
    }

    static String getRecordPlural() {
        if (sRecordPlural == null) {
            sRecordPlural = sRes.getString("record.name.plural");
        }
        return sRecordPlural;
    }

    static String getContribFilterError() {
        if (sContribFilterError == null) {
            sContribFilterError = sRes.getString("filter.nonnull.contrib");
        }
        return sContribFilterError;
    }

    static String getNegatedFilterError() {
        if (sNegatedFilterError == null) {
            sNegatedFilterError = sRes.getString("filter.nonnull.negated");
        }
        return sNegatedFilterError;
    }

    static String getDeleteConfirmDialog() {
        if (sDeleteConfirmDialog == null) {
            sDeleteConfirmDialog = sRes.getString("dialog.delete.confirm.text");
        }
        return sDeleteConfirmDialog;
    }

    /**
     * @return The <i>Sort</i> value from the resource bundle.
     */
    static String getSortMenu() {
        // Follows the same fetch-once pattern as the getters above: one bundle lookup, then the
        // cached string.
        if (sSortMenu == null) {
            sSortMenu = sRes.getString("menu.view.sort");
        }
        return sSortMenu;
    }

    /**
     * @return The <i>Sort ascending</i> value from the resource bundle.
     */
    static String getSortAscending() {
        if (sSortAscending == null) {
            sSortAscending = sRes.getString("menu.view.sort.ascending");
        }
        return sSortAscending;
    }

    /**
     * @return The <i>Sort descending</i> value from the resource bundle.
     */
    static String getSortDescending() {
        if (sSortDescending == null) {
            sSortDescending = sRes.getString("menu.view.sort.descending");
        }
        return sSortDescending;
    }

    static String getRefreshMenu() {
        if (sRefreshMenu == null) {
            sRefreshMenu = sRes.getString("menu.refresh");
        }
        return sRefreshMenu;
    }

    static String getDuplicateMenu() {
        if (sDuplicateMenu == null) {
            sDuplicateMenu = sRes.getString("menu.edit.duplicate");
        }
        return sDuplicateMenu;
    }

    static String getDeleteMenu() {
        if (sDeleteMenu == null) {
            sDeleteMenu = sRes.getString("menu.edit.delete");
        }
        return sDeleteMenu;
    }

    static String getOpenSelectionMenu() {
        if (sOpenSelectionMenu == null) {
            sOpenSelectionMenu = sRes.getString("menu.open.selection");
        }
        return sOpenSelectionMenu;
    }

    static String getOpenSelectionTip() {
        if (sOpenSelectionTip == null) {
            sOpenSelectionTip = sRes.getString("menu.open.selection.tip");
        }
        return sOpenSelectionTip;
    }

    static String getSelectAllMenu() {
        // The last getter in the class, with the same caching rule: only the first call reaches
        // the bundle.
        if (sSelectAllMenu == null) {
            sSelectAllMenu = sRes.getString("menu.edit.selectall");
        }
        return sSelectAllMenu;
    }

}
