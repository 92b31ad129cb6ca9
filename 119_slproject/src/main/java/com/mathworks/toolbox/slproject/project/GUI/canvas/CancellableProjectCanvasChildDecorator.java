/*
 * Wraps a canvas child so that its component appears above a Cancel button, and pressing the
 * button calls the given Cancellable. The wrapper's panel replaces the delegate's component in
 * getComponent, while the base decorator still forwards the other calls to the delegate.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.progress.Cancellable;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;
import com.mathworks.toolbox.slproject.project.GUI.util.HeaderUtil;
import com.mathworks.util.Disposable;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class CancellableProjectCanvasChildDecorator extends ProjectCanvasChildDecorator {

    private final JPanel fPanel;
    private final JButton fCancelButton;
    private final Disposable fDisposable;

    public CancellableProjectCanvasChildDecorator(ProjectCanvasChild delegate, Cancellable cancellable, Disposable disposable) {
        super(delegate);

        fPanel = new MJPanel();

        fCancelButton = createCancelButton(cancellable);
        
        fDisposable = disposable;
        
        layoutPanel();
    }
    
    @Override
    public void dispose(){
        // Disposal goes to the supplied Disposable alone, in place of the delegate's dispose that
        // the base class would call.
        fDisposable.dispose();
    }

    private static JButton createCancelButton(final Cancellable cancellable) {
        JButton cancelButton = new MJButton(CompUtilWidgetResources.getString("cancel"));
        cancelButton.setName("cancel");
        cancelButton.addActionListener(event -> {
            cancellable.cancel();
        });

        return cancelButton;
    }

    private void layoutPanel() {
        JComponent buttonPanel = HeaderUtil.pad(fCancelButton);
        // super.getComponent() is the delegate's component, not fPanel; its background is copied
        // so the padded button and the panel match it.
        buttonPanel.setBackground(super.getComponent().getBackground());
        fPanel.setBackground(super.getComponent().getBackground());

        GroupLayout layout = new GroupLayout(fPanel);
        fPanel.setLayout(layout);

        // Both groups put the delegate's component first, free to grow from zero up to
        // Short.MAX_VALUE, then the padded button at its preferred size. Extra height therefore
        // goes to the delegate, and the button sits centred below it.
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(super.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                                .addComponent(buttonPanel))
        );

        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent(super.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                        .addComponent(buttonPanel)
        );
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }
}
