package com.mathworks.toolbox.slproject.extensions.dependency.views;

import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.toolstrip.DependencyToolstripFactory;
import com.mathworks.util.Disposable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * A dependency view with a name and icon, no save actions or tool strip sections of its own, and
 * a list of disposables released, last added first, when the view is disposed.
 */
public abstract class AbstractDependencyView implements DependencyView {
    private final String fName;
    private final Icon fIcon;
    private final List<Disposable> fDisposables = new CopyOnWriteArrayList<Disposable>();

    protected AbstractDependencyView(final String name, final Icon icon) {
        fName = name;
        fIcon = icon;
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public Icon getIcon() {
        return fIcon;
    }

    @Override
    public Collection<Action> getSaveActions() {
        return Collections.emptyList();
    }

    @Override
    public Collection<DependencyToolstripFactory.Section> getToolStripSections() {
        return Collections.emptyList();
    }

    protected void addDisposable(final Disposable disposable) {
        fDisposables.add(0, disposable);
    }

    @Override
    public void dispose() {
        for (final Disposable disposable : fDisposables) {
            disposable.dispose();
        }
        fDisposables.clear();
    }
}
