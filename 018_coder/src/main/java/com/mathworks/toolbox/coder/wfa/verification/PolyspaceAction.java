/*
 * Abstract toolbar action for Polyspace; its label and tooltip come from the pslink message
 * catalog, and its 22-pixel icon is a filled right-pointing triangle. Subclasses supply what the
 * action does.
 */
package com.mathworks.toolbox.coder.wfa.verification;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.coder.wfa.toolbar.ToolbarUtils;
import com.mathworks.util.ParameterRunnable;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.Locale;

import javax.swing.Icon;

public abstract class PolyspaceAction extends MJAbstractAction {
    
    public PolyspaceAction() {
        super(
            XMLMessageSystem.getBundle("polyspace:gui:pslink", Locale.getDefault()).getString("polyspaceKey"),
            createIcon(22)
        );
        
        setComponentName("wfa.button.polyspace");
        setTip(
            XMLMessageSystem.getBundle("polyspace:gui:pslink", Locale.getDefault()).getString("polyspaceCoderTooltip")
        );
    }

    /**
     * Joins three segments: (8,6) to (15,11), (15,11) to (7,16), and (7,15) back up to (7,6). It
     * then fills the outline. With height 22, height / 2 is 11 by integer division, while the x
     * coordinates stay fixed by width 22.
     */
    private static Icon createIcon(final int height) {
        return ToolbarUtils.createIcon(
            height,
            height,
            new ParameterRunnable<Graphics2D>() {
                @Override
                public void run(Graphics2D graphics) {
                    graphics.setStroke(new BasicStroke(1.7f));
                    GeneralPath path = new GeneralPath();
                    final int width = 22;
                    path.append(new Line2D.Double(8, 6, width - 7, height / 2), true);
                    path.append(new Line2D.Double(width - 7, height / 2, 7, height - 6), true);
                    path.append(new Line2D.Double(7, height - 7, 7, 6), true);
                    graphics.fill(path);
                }
            }
        );
    }
}
