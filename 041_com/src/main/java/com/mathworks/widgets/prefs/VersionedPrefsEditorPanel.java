package com.mathworks.widgets.prefs;

/**
 * Marker interface indicating that this <code>PrefsEditorPanel</code> is a
 * specific version, and may be of an obsolete version.<p>
 * 
 * If the implementing class is the current version, then
 * <code>PrefsEditorPanel</code> should be implemented instead of
 * <code>VersionedPrefsEditorPanel</code>.<p>
 * 
 * This group of interfaces is a convenient way to treat an instance of any
 * version of <code>PrefsEditorPanel</code> as a
 * <code>VersionedPrefsEditorPanel</code>, such as for <code>instanceof</code>
 * checks.
 * 
 * @see PrefsEditorPanel
 * @see PrefsEditorPanelV1
 */
public interface VersionedPrefsEditorPanel { }
