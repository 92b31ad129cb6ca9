package com.mathworks.toolstrip.components.gallery.model;

import com.mathworks.toolstrip.factory.TSToolPath;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * A gallery entry: its action (whose name, icons and description it shows), and the keywords
 * that searches match.
 */
public class Item {
    public static final String EXTENDED_LABEL_KEY = "ExtendedLabel";
    public static final String EXTENDED_DESCRIPTION_KEY = "ExtendedDescription";
    public static final String AUXILIARY_ACTION_KEY = "AuxiliaryAction";

    private final String fName;
    private final Action fAction;
    private final List<String> fKeyWords;
    private TSToolPath fToolPath;
    private ActionsProvider fAuxiliaryActionsProvider;
    private ActionsProvider fFavoriteActionsProvider;

    public Item(String name, Action action) {
        this(name, action, null);
    }

    public Item(String name, Action action, List<String> keyWords) {
        fName = name;
        fAction = action;
        fKeyWords = keyWords == null ? new ArrayList<String>() : new ArrayList<String>(keyWords);
    }

    public String getName() {
        return fName;
    }

    public Action getAction() {
        return fAction;
    }

    public boolean isEnabled() {
        return fAction == null || fAction.isEnabled();
    }

    public String getLabel() {
        return fAction == null ? fName : (String) fAction.getValue(Action.NAME);
    }

    public String getDescription() {
        return fAction == null ? null : (String) fAction.getValue(Action.SHORT_DESCRIPTION);
    }

    /** The label for the popup's list view; the label when the action gives none. */
    public String getExtendedLabel() {
        Object label = fAction == null ? null : fAction.getValue(EXTENDED_LABEL_KEY);
        return label != null ? (String) label : getLabel();
    }

    public String getExtendedDescription() {
        Object description = fAction == null ? null : fAction.getValue(EXTENDED_DESCRIPTION_KEY);
        return description != null ? (String) description : getDescription();
    }

    public Icon getIcon() {
        if (fAction == null) {
            return null;
        }
        Object icon = fAction.getValue(Action.LARGE_ICON_KEY);
        return (Icon) (icon != null ? icon : fAction.getValue(Action.SMALL_ICON));
    }

    public List<String> getKeyWords() {
        return fKeyWords;
    }

    public Action getAuxiliaryAction() {
        return fAction == null ? null : (Action) fAction.getValue(AUXILIARY_ACTION_KEY);
    }

    public ActionsProvider getAuxiliaryActionsProvider() {
        return fAuxiliaryActionsProvider;
    }

    public void setAuxiliaryActionsProvider(ActionsProvider provider) {
        fAuxiliaryActionsProvider = provider;
    }

    public ActionsProvider getFavoriteActionsProvider() {
        return fFavoriteActionsProvider;
    }

    public void setFavoriteActionsProvider(ActionsProvider provider) {
        fFavoriteActionsProvider = provider;
    }

    public TSToolPath getToolPath() {
        return fToolPath;
    }

    public void setToolPath(TSToolPath toolPath) {
        fToolPath = toolPath;
    }

    /** Whether the label, description or a keyword contains the text, ignoring case. */
    public boolean matches(String text) {
        String t = text.toLowerCase();
        if (contains(getLabel(), t) || contains(getDescription(), t) || contains(fName, t)) {
            return true;
        }
        for (String keyWord : fKeyWords) {
            if (contains(keyWord, t)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String s, String lowerText) {
        return s != null && s.toLowerCase().contains(lowerText);
    }

    @Override
    public String toString() {
        return fName;
    }
}
