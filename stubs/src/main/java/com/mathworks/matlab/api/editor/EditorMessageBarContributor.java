package com.mathworks.matlab.api.editor;

import com.mathworks.matlab.api.menus.MenuBuilder;
import java.awt.Paint;

/*
 * Stand-in for the host editor's interface com.mathworks.matlab.api.editor.EditorMessageBarContributor
 * (in no part): what a layer shows in the editor's message bar. Called members only.
 */
public interface EditorMessageBarContributor {
    enum Priority {
        ALWAYS_ON_PROVIDING_SUMMARY, TRANSIENT
    }

    void configureModel(Editor editor);

    Object getModel();

    void contributeToContextMenu(MenuBuilder menuToContributeTo);

    boolean isPaintingSummary();

    Paint getSummaryPaint();

    Priority getPriority();

    boolean isValid();

    /** The message panel's summary tip; none unless the contributor gives one. */
    default String getSummaryText() {
        return null;
    }
}
