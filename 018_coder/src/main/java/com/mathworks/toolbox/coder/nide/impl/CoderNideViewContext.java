/*
 * Declares the view-side services that the code editor needs from the coder app module: popup
 * factories for variables, expressions, call trees and build errors; wrappers for editors and
 * error tables; fallback views for non-text and unloadable files; and window, animation and
 * glass-pane access. It also covers toggles for navigation, edit blocking and activation.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.toolbox.coder.app.BuildErrorTable;
import com.mathworks.toolbox.coder.app.GlassPaneManager;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CodableEntity;
import com.mathworks.toolbox.coder.nide.Nide;
import com.mathworks.toolbox.coder.nide.NideArtifact;
import com.mathworks.toolbox.coder.nide.PopupViewFactory;
import com.mathworks.toolbox.coder.web.embed.WidgetFactory;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.files.FileSetViewCustomizer;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.Collection;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.Coloring;

/**
 * Encapsulates functionality relying on the coder app module.
 */
public interface CoderNideViewContext {

    void init(Nide nide);

    void setNavigationForcedDisabled(final boolean disabled);

    PopupViewFactory getVariablePopupFactory();

    PopupViewFactory getExpressionPopupFactory();

    PopupViewFactory getCallTreePopupFactory();

    PopupViewFactory getBuildErrorPopupFactory();

    Component getEditorWrapper(Editor editor);

    Component getNonTextView(NideArtifact artifact);

    Component getFailedToLoadView(final File file);

    JComponent wrapErrorTable(BuildErrorTable errorTable);

    WidgetFactory getWidgetFactory();

    Window getWindow();

    Animator getAnimator();

    GlassPaneManager getGlassPaneManager();

    Coloring getHighlightColoring(CodableEntity.Type codableEntityType);

    /**
     * May return null, so callers must handle the case where no file-set customizer is provided.
     */
    @Nullable
    FileSetViewCustomizer getFileSetViewCustomizer();

    void showFrozenError(BuildError error, Collection<BuildError> errorsToFreeze);

    boolean isShowInEditor(final NideArtifact artifact);
        
    void setEditBlocking(boolean blocking);

    void activate();
    
    void deactivate();
}
