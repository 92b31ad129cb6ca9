/*
 * Provides the MATLAB-code editor kit for the Coder editor view, built on MKit. Its popup builder
 * starts from the base menu and appends actions from the editor's context action providers. Its
 * editor UI wraps the text component in a scroll pane together with a line number pane, a code
 * coverage bar and a code folding side bar. The variable highlighting layer is captured when the
 * layer provider creates it, and setHighlightingEnabled toggles it; before that, toggling has no
 * effect. The kit and its inner classes share the EditorView passed to the constructor.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.matlab.api.editor.EditorLayer;
import com.mathworks.matlab.api.editor.EditorLayerProvider;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.services.FontPrefs;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.ViewHierarchyChangeEvent;
import com.mathworks.widgets.text.ViewHierarchyChangeListener;
import com.mathworks.widgets.text.fold.MWCodeFoldingSideBar;
import com.mathworks.widgets.text.mcode.MEditorUI;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerEditorLayerProvider;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightingEditorLayerProvider;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightingLayer;

import java.awt.Color;
import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.netbeans.editor.EditorUI;

final class CoderMKit extends MKit {
    /**
     * Client property key set to Boolean.TRUE on every separator and menu item this kit adds, so
     * that removeExistingItems can tell them apart from the entries the base kit builds.
     */
    private static final String KEY_CODER_CONTEXT_MENU_ITEM = "coder-context-menu-flag";

    private final EditorView fEditor;
    private final Action fContextMenuAction;
    /**
     * Null until the variable highlighting provider in CoderMLayerProvider creates its layer; each
     * later creation replaces the stored instance.
     */
    private VariableHighlightingLayer fLayer;

    CoderMKit(@NotNull final EditorView editor) {
        this.fEditor = editor;

        this.fContextMenuAction = new CoderContextMenuAction();
    }

    /**
     * Enables highlighting on the given text component or disables it; a call made while no layer
     * has been created yet is silently ignored.
     */
    void setHighlightingEnabled(@NotNull final JTextComponent textComponent,
                                final boolean enabled) {
        if (fLayer != null) {
            if (enabled) {
                fLayer.enable(textComponent);
            } else {
                fLayer.disable();
            }
        }
    }

    @Override
    public String getContentType() {
        return MLanguage.INSTANCE.getMimeType();
    }

    public EditorUI createEditorUI() {
        return new CoderMEditorUI();
    }

    protected boolean supportsCodeFolding() {
        return true;
    }

    /**
     * Copies the base kit's actions, in their order, into an array one slot longer and puts the
     * context menu action in the last slot.
     */
    @Override
    protected Action[] createActions() {
        final Action[] actions = super.createActions();
        final Action[] newActions = new Action[actions.length + 1];
        System.arraycopy(actions, 0, newActions, 0, actions.length);

        newActions[actions.length] = fContextMenuAction;
        return newActions;
    }

    /**
     * Removes the context menu items that were previously added by this kit, identified by their
     * client property flag, so that new items can be inserted.
     */
    private void removeExistingItems(@NotNull final JPopupMenu menu) {
        // getComponents returns an array, so removing items from the menu during the loop does not
        // shift the elements being iterated.
        final Component[] items = menu.getComponents();
        for (final Component item : Arrays.asList(items)) {
            if (item instanceof JComponent) {
                final Object property = ((JComponent) item).getClientProperty(KEY_CODER_CONTEXT_MENU_ITEM);
                // Only components whose flag equals Boolean.TRUE are removed; components without
                // the property, including all base kit entries, stay in the menu.
                if (property != null && property.equals(Boolean.TRUE)) {
                    menu.remove(item);
                }
            }
        }
    }

    /**
     * Starts from the base kit's popup, strips Coder entries left from earlier, then appends each
     * provider's actions under a separator.
     */
    private class CoderContextMenuAction extends MWKit.MWBuildPopupMenuAction {
        @Override
        protected JPopupMenu buildPopupMenu(final JTextComponent target) {
            final JPopupMenu menu = super.buildPopupMenu(target);
            removeExistingItems(menu);

            // When no EditorView is registered for this text component, the base menu is returned
            // without any provider items.
            final EditorView editor = EditorViewRegistry.getEditorView(target);
            if (editor == null) {
                return menu;
            }

            // Stays -1 when no mouse point is recorded or the point cannot be turned into a
            // document offset; providers then receive -1 as the position.
            int position = -1;
            if (editor.getMousePoint() != null) {
                try {
                    position = editor.getTextPane().getPosFromPoint(editor.getMousePoint());
                } catch (final BadLocationException ignored) {
                }
            }

            // Iterating a copy keeps this loop unaffected if the editor's provider collection
            // changes while providers contribute.
            final List<EditorContextActionProvider> providers = new LinkedList<EditorContextActionProvider>(editor.getContextActionProviders());
            for (final EditorContextActionProvider provider : providers) {
                // Without a current function no provider is consulted, so the menu keeps only the
                // base entries; the check is repeated on every iteration.
                if (editor.getCurrentFunction() == null) {
                    continue;
                }

                final Collection<? extends Action> result = provider.contributeContextMenuActions(editor, editor.getCurrentFunction(), position);
                if (result == null) {
                    continue;
                }

                // A separator is added only for a non-empty result. For example, results [A, B]
                // and [] give a single separator followed by items A and B.
                if (!result.isEmpty()) {
                    final JPopupMenu.Separator separator = new JPopupMenu.Separator();
                    separator.putClientProperty(KEY_CODER_CONTEXT_MENU_ITEM, Boolean.TRUE);
                    menu.add(separator);
                }

                for (final Action action : result) {
                    final JMenuItem item = new MJMenuItem(action);
                    item.putClientProperty(KEY_CODER_CONTEXT_MENU_ITEM, Boolean.TRUE);
                    menu.add(item);
                }
            }

            return menu;
        }
    }

    /**
     * Contributes a code analyzer layer and a variable highlighting layer to the editor UI. The
     * second provider stores each layer it creates in the kit's fLayer, which is the layer
     * setHighlightingEnabled acts on.
     */
    private class CoderMLayerProvider implements MEditorUI.EditorLayerProviderContributor {
        @Override
        public Collection<EditorLayerProvider> getContributors() {
            return Arrays.asList(
                new CodeAnalyzerEditorLayerProvider(),
                new VariableHighlightingEditorLayerProvider() {
                    @Override
                    public EditorLayer createEditorLayer() {
                        // The cast requires the base provider to return a
                        // VariableHighlightingLayer.
                        fLayer = (VariableHighlightingLayer) super.createEditorLayer();
                        return fLayer;
                    }
                }
            );
        }
    }

    /**
     * Its extension component is a scroll pane that holds the text component alongside the line
     * number pane, coverage bar and folding side bar.
     */
    class CoderMEditorUI extends MEditorUI implements EditorSupport.CoderEditorUI {
        private JScrollPane fScrollPane;
        private VariableHighlightingLayer fLayer;

        private MWCodeFoldingSideBar fSidebar;
        private LineNumberPane fLineNumberPane;
        private CodeCoverageBar fCoverageBar;

        private JComponent fWrapper;

        CoderMEditorUI() {
            super(false, new CoderMLayerProvider());
        }

        /**
         * Each side component is built only on the first call; later calls reuse it and pass the
         * existing scroll pane back to EditorSupport.wrapIntoScrollPane. The viewport listener is
         * attached only when no scroll pane existed yet, so repeated calls do not register it
         * twice.
         */
        @Override
        public JComponent createExtComponent() {
            if (fSidebar == null) {
                fSidebar = new MWCodeFoldingSideBar(getComponent()) {
                    @Override
                    protected Color getBackColor() {
                        // Matches the fold bar to the text pane's background when the editor has a
                        // text pane; otherwise the base color is kept.
                        Color backgroundColor = super.getBackColor();
                        if (fEditor.getTextPane() != null) {
                            backgroundColor = fEditor.getTextPane().getBackground();
                        }
                        return backgroundColor;
                    }
                };

                // Any change in the fold bar's view hierarchy triggers refresh, which re-lays out
                // and repaints the side components.
                fSidebar.addViewHierarchyChangeListener(new ViewHierarchyChangeListener() {
                    @Override
                    public void viewHierarchyChanged(final ViewHierarchyChangeEvent e) {
                        refresh();
                    }
                });
            }

            if (fLineNumberPane == null) {
                fLineNumberPane = new LineNumberPane(FontPrefs.getCodeFont(), fEditor);
                // Line numbers are recomputed on every insert, removal or attribute change of the
                // document the component holds when the pane is first built.
                getComponent().getDocument().addDocumentListener(new DocumentListener() {
                    @Override
                    public void insertUpdate(final DocumentEvent e) {
                        fLineNumberPane.update();
                    }

                    @Override
                    public void removeUpdate(final DocumentEvent e) {
                        fLineNumberPane.update();
                    }

                    @Override
                    public void changedUpdate(final DocumentEvent e) {
                        fLineNumberPane.update();
                    }
                });
            }

            if (fCoverageBar == null) {
                // The callback lets the coverage bar request refresh, which shows or hides the bar
                // depending on whether it has a model.
                fCoverageBar = new CodeCoverageBar(fEditor, FontPrefs.getCodeFont(), new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }

            // Track whether we need to add the scroll pane listener
            final boolean shouldAddListener = (fScrollPane == null);

            // Wrap the components into the scroll pane
            fScrollPane = EditorSupport.wrapIntoScrollPane(fLineNumberPane, fCoverageBar, fSidebar, getComponent(), fScrollPane);

            // Update the popup whenever the viewport of the scroller changes.
            if (shouldAddListener) {
                fScrollPane.getViewport().addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(final ChangeEvent e) {
                        if (fEditor.getPopupController() != null) {
                            fEditor.getPopupController().updatePopup();
                        }
                    }
                });
            }
            return fScrollPane;
        }

        public MWCodeFoldingSideBar getFoldSideBar() {
            return fSidebar;
        }

        CodeCoverageBar getCoverageBar() {
            return fCoverageBar;
        }

        /**
         * The coverage bar is visible only while it has a model; the extension component is then
         * revalidated and repainted so the layout accounts for the bar appearing or disappearing.
         */
        private void refresh() {
            if (fCoverageBar != null) {
                fCoverageBar.setVisible(fCoverageBar.hasModel());
            }
            final Component ext = getExtComponent();
            ext.revalidate();
            ext.repaint();
        }
    }
}
