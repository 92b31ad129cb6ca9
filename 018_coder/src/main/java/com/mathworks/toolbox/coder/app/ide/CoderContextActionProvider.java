/*
 * Builds editor context-menu actions by asking each registered provider in turn and joining their
 * results. The one provider registered here offers a call hierarchy entry. It maps the clicked
 * position back to the original source and looks there for a call site, or failing that a
 * function. It then returns an action whose label names the target; running it shows the hierarchy
 * in every call tree view of the sidebar and makes that view visible.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.coder.model.CallTree;
import com.mathworks.toolbox.coder.model.CodableEntity;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.files.CallTreeFileSetView;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CoderContextActionProvider implements EditorContextActionProvider
{
    /**
     * Queried in insertion order, so actions appear in the same order as their providers.
     */
    private final List<EditorContextActionProvider> fProviders = new LinkedList<EditorContextActionProvider>();

    CoderContextActionProvider(@NotNull final IDEFileSidebar sidebar)
    {
        fProviders.add(new CallHierarchyContextActionProvider(sidebar));
    }

    @Override
    @Nullable
    public List<? extends Action> contributeContextMenuActions(@NotNull final EditorView editorView,
                                                               @NotNull final Function selectedFunction,
                                                               final int position)
    {
        final List<Action> actions = new LinkedList<Action>();
        for (EditorContextActionProvider provider : fProviders) {
            final List<? extends Action> providedActions =
                    provider.contributeContextMenuActions(editorView, selectedFunction, position);
            // Providers return null to mean they have no actions here.
            if (providedActions != null) {
                actions.addAll(providedActions);
            }
        }

        return actions;
    }

    /**
     * Contributes at most one action, labelled with the name of the call target or function under
     * the cursor.
     */
    private static class CallHierarchyContextActionProvider implements EditorContextActionProvider
    {
        private final IDEFileSidebar fSidebar;

        CallHierarchyContextActionProvider(final IDEFileSidebar sidebar)
        {
            fSidebar = sidebar;
        }

        @Override
        @Nullable
        public List<? extends Action> contributeContextMenuActions(@NotNull EditorView editorView,
                                                                   @NotNull Function selectedFunction,
                                                                   final int position)
        {
            // -1 means there is no text position, for example when no caret location applies.
            if (position == -1) {
                return null;
            }

            // getHierarchyRunner fills this with the target's name, which is then used in the
            // label.
            final Holder<String> displayNameHolder = new Holder<String>("");
            final ParameterRunnable<CallTreeFileSetView> hierarchyRunner =
                    getHierarchyRunner(editorView, position, displayNameHolder);

            if (hierarchyRunner != null) {
                final String action = CoderResources.getString("wfa.editor.callHierarchy.labelFormat");
                final String label = String.format(action, displayNameHolder.get());

                final Action showHierarchy = new MJAbstractAction(label) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Every call tree view is updated and made visible in turn, so when there
                        // are several, the last one stays in front.
                        final Collection<CallTreeFileSetView> views = fSidebar.getFileSetViewsByType(CallTreeFileSetView.class);
                        if (views != null) {
                            for (final CallTreeFileSetView view : views) {
                                hierarchyRunner.run(view);
                                fSidebar.setVisibleFileSetView("input-files", view);
                            }
                        }
                    }
                };

                // A single-element list, matching the one action this provider can offer.
                return Arrays.asList(showHierarchy);
            }

            return null;
        }

        /**
         * Call sites take priority: the first call site at the position is returned at once.
         * Otherwise the last function entity seen is used, and null means neither was found.
         */
        @Nullable
        private static ParameterRunnable<CallTreeFileSetView> getHierarchyRunner(@NotNull final EditorView editorView,
                                                                                 final int position,
                                                                                 @NotNull final Holder<String> displayNameHolder)
        {
            // The editor text can differ from the original source, so entities are looked up at
            // the mapped position. -1 means the position has no counterpart.
            final int mappedPosition = editorView.getTextMapper().mapToOriginal(position);
            if (mappedPosition == -1) {
                return null;
            }

            // Holds the function found during the loop, so it can be used after the loop and
            // captured by the runner.
            final Holder<Function> functionHolder = new Holder<Function>();
            for (final CodableEntity entity : editorView.getEntityLocator().getEntitiesAtPosition(mappedPosition)) {
                if (entity.getEntityType() == CodableEntity.Type.CALL_SITE) {
                    final CallTree.CallSite callSite = (CallTree.CallSite)entity;
                    displayNameHolder.set(callSite.getTarget().getName());
                    return new ParameterRunnable<CallTreeFileSetView>() {
                        @Override
                        public void run(CallTreeFileSetView view) {
                            view.showCallHierarchy(callSite);
                        }
                    };

                } else if (entity.getEntityType() == CodableEntity.Type.FUNCTION) {
                    functionHolder.set((Function)entity);
                }
            }

            if (functionHolder.get() != null) {
                displayNameHolder.set(functionHolder.get().getName());
                return new ParameterRunnable<CallTreeFileSetView>() {
                    @Override
                    public void run(CallTreeFileSetView view) {
                        view.showCallHierarchy(functionHolder.get());
                    }
                };
            }

            return null;
        }
    }
}
