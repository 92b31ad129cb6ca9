/*
 * Composite builder that stacks the controls for a refactoring tree vertically in one panel. It
 * walks the tree with Utils.traverse in pre-order, asking the registered builders in turn for a
 * control for each node. A node that gets a control has its subtree skipped, because that control
 * covers it. A node with no control is descended into. The default constructor registers the root,
 * project-path and graph tree-table builders in that order.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.gui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Engine;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.LayoutStyle;

public class RefactoringControlBuilder implements ControlBuilder<Refactoring> {
    /**
     * Order matters: the first builder whose type accepts a node wins, so a builder for a more
     * specific type must come before a more general one.
     */
    private final Collection<ControlBuilder<?>> fBuilders = new CopyOnWriteArrayList<ControlBuilder<?>>();

    public RefactoringControlBuilder() {
        this(new RootControlBuilder(), new ProjectPathControlBuilder(), new GraphTreeTableBuilder());
    }

    public RefactoringControlBuilder(ControlBuilder<?>... builders) {
        this(Arrays.asList(builders));
    }

    public RefactoringControlBuilder(Collection<ControlBuilder<?>> builders) {
        fBuilders.addAll(builders);
    }

    /**
     * {@inheritDoc}
     */
    public Class<Refactoring> getType() {
        return Refactoring.class;
    }

    public JComponent build(final Engine.Task task, Refactoring refactoring, final Interactor interactor) {
        final MJPanel mainPanel = new MJPanel();
        final GroupLayout mainLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainLayout);
        mainLayout.setAutoCreateGaps(true);

        // The parallel horizontal group gives each control the full width, and the sequential
        // vertical group stacks controls in traversal order. An unrelated-size gap follows each
        // control, including the last.
        final GroupLayout.ParallelGroup hParallelGroup = mainLayout.createParallelGroup();
        final GroupLayout.SequentialGroup vSequentialGroup = mainLayout.createSequentialGroup();

        Utils.traverse(refactoring, new Utils.Operation() {
            public MoveTo run(Refactoring refactoring) {
                final MoveTo moveTo;

                final JComponent control = buildComponent(task, refactoring, interactor);
                if (control != null) {
                    hParallelGroup.addComponent(control);
                    vSequentialGroup.addComponent(control);
                    vSequentialGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
                    moveTo = MoveTo.SIBLING;
                } else {
                    // Descend into children
                    moveTo = MoveTo.CHILD;
                }

                return moveTo;
            }
        });

        mainLayout.setHorizontalGroup(hParallelGroup);
        mainLayout.setVerticalGroup(vSequentialGroup);

        return mainPanel;
    }

    private JComponent buildComponent(Engine.Task task, Refactoring refactoring, Interactor interactor) {
        // Raw types let a Refactoring be passed to build; the isInstance check ensures it matches
        // the builder's type at runtime. The first matching builder's result is returned even if
        // it is null, in which case the node is descended into and later builders are not tried.
        for (ControlBuilder builder : fBuilders) {
            if (builder.getType().isInstance(refactoring)) {
                return builder.build(task, refactoring, interactor);
            }
        }
        return null;
    }
}
