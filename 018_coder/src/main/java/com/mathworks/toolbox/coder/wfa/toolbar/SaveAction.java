/*
 * Toolbar save action whose enabled state follows whether there are unsaved edits. Both public
 * constructors wrap their editor source in a private SaveBinding, which supplies three things:
 * save-all, a change subscription, and a dirty query. The private constructor subscribes to
 * changes and then sets the initial state. Each change, and each save, reruns updateEnabledState.
 * That method enables the button and sets the enabled tooltip only while something is dirty. The
 * icon is a floppy-disk outline drawn in code at a DPI-scaled size.
 */
package com.mathworks.toolbox.coder.wfa.toolbar;

import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.nide.editor.BoundEditorEvent;
import com.mathworks.toolbox.coder.nide.editor.BoundEditorEventListener;
import com.mathworks.toolbox.coder.nide.impl.CoderNideFacade;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.ParameterRunnable;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.geom.Line2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;

public final class SaveAction extends MJAbstractAction {

    /**
     * The editor source chosen at construction; every save and dirty check goes through it.
     */
    private final SaveBinding fSaveBinding;

    /**
     * Adapter that lets the action run against either the IDE facade or the app's edit manager.
     */
    private interface SaveBinding {
        void saveAll();

        void listenForChanges(ParameterRunnable<Boolean> callback);

        boolean isDirty();
    }

    /**
     * Binds to the IDE facade: it saves all editors there and reads the IDE's dirty flag.
     */
    public SaveAction(final CoderNideFacade nideFacade) {
        this(new SaveBinding() {
            @Override
            public void saveAll() {
                nideFacade.saveAll();
            }

            @Override
            public void listenForChanges(final ParameterRunnable<Boolean> callback) {
                nideFacade.getIde().addBoundEditorEventListener(new BoundEditorEventListener() {
                    @Override
                    public void boundEditorChanged(BoundEditorEvent event) {
                        // Ignores other editor events, so the button updates only when an editor's
                        // dirty state changes.
                        if (event.getEventType() == EditorEvent.DIRTY_STATE_CHANGED) {
                            callback.run(isDirty());
                        }
                    }
                });
            }

            @Override
            public boolean isDirty() {
                return nideFacade.getIde().isDirty();
            }
        });
    }

    @Deprecated
    public SaveAction(final CoderApp app) {
        this(new SaveBinding() {
            @Override
            public void saveAll() {
                app.getEditManager().saveAll();
            }

            @Override
            public void listenForChanges(final ParameterRunnable<Boolean> callback) {
                app.getEditManager().addPropertyChangeListener(new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        callback.run(isDirty());
                    }
                });
            }

            @Override
            public boolean isDirty() {
                return app.getEditManager().hasDirtyFiles();
            }
        });
    }

    private SaveAction(SaveBinding editor) {
        // An empty name makes the button icon-only; the 28 pixel icon is scaled for DPI.
        super("",createSaveIcon(GuiUtils.scaleForDPI(28), GuiUtils.scaleForDPI(28)));
        fSaveBinding = editor;
        setComponentName("wfa.button.save");

        // The subscription comes before the initial update, so a change that happens during
        // construction is still reflected.
        fSaveBinding.listenForChanges(new ParameterRunnable<Boolean>() {
            @Override
            public void run(Boolean param) {
                updateEnabledState(param);
            }
        });

        updateEnabledState(fSaveBinding.isDirty());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        fireSave();
    }

    /**
     * Saves first, then re-reads the dirty flag, so the button disables itself once everything is
     * saved.
     */
    public void fireSave() {
        fSaveBinding.saveAll();
        updateEnabledState(fSaveBinding.isDirty());
    }

    private void updateEnabledState(final boolean dirty) {
        // Change callbacks may arrive off the event thread, so enabling and tooltip changes are
        // run on the Swing event dispatch thread.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                setEnabled(dirty);
                // Reads back isEnabled rather than the dirty flag, so the tooltip matches the
                // enabled state that was actually set.
                if (isEnabled()) {
                    setTip(CoderResources.getString("wfa.save.tooltip.enabled"));
                } else {
                    setTip(CoderResources.getString("wfa.save.tooltip.disabled"));
                }
            }
        });
    }
    private static Icon createSaveIcon(final int width, final int height) {
        return ToolbarUtils.createIcon(width, height, new ParameterRunnable<Graphics2D>() {
            @Override
            public void run(Graphics2D param) {
                // th is the outer margin; lines at th * 1.75 and th * 2 set the inner label and
                // shutter. For example, th 4 puts the label edge at x 7 and the shutter at x 8.
                int th = GuiUtils.scaleForDPI(4);
                param.setStroke(new BasicStroke(1.5f));
                param.draw(new Line2D.Double(th, th, width - th - 1, th));
                param.draw(new Line2D.Double(width - th - 1, th, width - th - 1, height - th - 1));
                param.draw(new Line2D.Double(width - th - 1, height - th - 1, th * 1.75, height - th - 1));
                param.draw(new Line2D.Double(th * 1.75 - 1, height - th - 1, th, height - th * 1.75));
                param.draw(new Line2D.Double(th, height - th * 1.75 - 1, th, th));
                // A thinner stroke draws the upper label rectangle and the lower shutter; the last
                // two lines thicken the shutter's right edge.
                param.setStroke(new BasicStroke(1.2f));
                param.draw(new Line2D.Double(th * 1.75, th, th * 1.75, height / 2 - 2));
                param.draw(new Line2D.Double(th * 1.75, height / 2 - 1, width - th * 1.75 - 1, height / 2 - 1));
                param.draw(new Line2D.Double(width - th * 1.75 - 1, height / 2 - 1, width - th * 1.75 - 1, th));
                param.draw(new Line2D.Double(th * 2, height - th - 1, th * 2, height / 2 + 2));
                param.draw(new Line2D.Double(th * 2, height / 2 + 2, width - th * 2 - 1, height / 2 + 2));
                param.draw(new Line2D.Double(width - th * 2 - 1, height / 2 + 2, width - th * 2 - 1, height - th - 1));
                param.draw(new Line2D.Double(width - th * 2 - 2, height / 2 + 2, width - th * 2 - 2, height - th - 1));
                param.draw(new Line2D.Double(width - th * 2 - 3, height / 2 + 2, width - th * 2 - 3, height - th - 1));
            }
        });
    }
}
