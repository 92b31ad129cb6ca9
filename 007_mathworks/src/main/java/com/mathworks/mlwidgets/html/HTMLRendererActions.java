package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJAbstractAction;

/**
 * The actions of one HTMLRenderer, by name, as HtmlComponentAdapter hands them on. An action the
 * renderer does not offer is null.
 */
public class HTMLRendererActions {
    public final MJAbstractAction fGoBackAction;
    public final MJAbstractAction fGoForwardAction;
    public final MJAbstractAction fCopyAction;
    public final MJAbstractAction fSaveAsAction;
    public final MJAbstractAction fFindAction;
    public final MJAbstractAction fHomeAction;
    public final MJAbstractAction fReloadAction;
    public final MJAbstractAction fPrintAction;
    public final MJAbstractAction fViewSourceAction;
    public final MJAbstractAction fEvalSelectionAction;
    public final MJAbstractAction fHelpSelectionAction = null;
    public final MJAbstractAction fOpenSelectionAction = null;

    HTMLRendererActions(HTMLRenderer renderer) {
        fGoBackAction = renderer.fGoBackAction;
        fGoForwardAction = renderer.fGoForwardAction;
        fCopyAction = renderer.fCopyAction;
        fSaveAsAction = renderer.fSaveAsAction;
        fFindAction = renderer.fFindAction;
        fHomeAction = renderer.fHomeAction;
        fReloadAction = renderer.fReloadAction;
        fPrintAction = renderer.fPrintAction;
        fViewSourceAction = renderer.fViewSourceAction;
        fEvalSelectionAction = renderer.fEvalSelectionAction;
    }
}
