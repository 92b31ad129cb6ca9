/*
 * Builds toolstrip buttons from an action, copying its tooltip, label, component name and button
 * icon. Two layouts are offered: text to the right of the icon, or text beneath it in a vertically
 * oriented button.
 */
package com.mathworks.toolbox.coder.util;

import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.util.PlatformInfo;

import java.awt.Insets;

import javax.swing.SwingConstants;

public final class ToolstripUtils {
    public static TSButton createHorizontalButton(final MJAbstractAction action) {
        final TSButton button = new TSButton(action);
        button.setToolTipText(action.getTip());
        button.setOpaque(false);
        button.setText(action.getName());
        button.setName(action.getComponentName());
        // The icon is set only when the action supplies a button icon.
        if (action.getButtonOnlyIcon() != null) {
            button.setIcon(action.getButtonOnlyIcon());
        }
        button.setVerticalTextPosition(SwingConstants.CENTER);
        button.setHorizontalTextPosition(SwingConstants.TRAILING);
        button.setHorizontalAlignment(SwingConstants.LEFT);
        // A 2-pixel margin on every side keeps the horizontal button compact; the vertical button
        // uses 4.
        button.setMargin(new Insets(2, 2, 2, 2));
        return button;
    }

    public static TSButton createVerticalButton(final MJAbstractAction action) {
        TSButton button = new TSButton(action);
        // On Mac the label uses the system UI font at 11 points.
        if (PlatformInfo.isMacintosh()) {
            button.setFont(FontUtils.getSystemUIFont().deriveFont(11f));
        }
        button.setToolTipText(action.getTip());
        button.setName(action.getComponentName());
        button.setOpaque(false);
        button.setText(action.getName());
        if (action.getButtonOnlyIcon() != null) {
            button.setIcon(action.getButtonOnlyIcon());
        }
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setMargin(new Insets(4, 4, 4, 4));
        button.setOrientation(ButtonOrientation.VERTICAL);
        return button;
    }
}
