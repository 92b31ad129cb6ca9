package com.mathworks.toolbox.coder.nide;

import java.util.Set;

import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents a complete support for the customized information being
 * installed into documents. One instance of this interface is responsible for
 * putting all such customized information into all Nide documents that have
 * <code>NideSourceArtifact</code> instances.
 * 
 * A CodeInfoSupport should supply all methods necessary to take a
 * <code>NideSourceArtifact</code> instance (source) of a file and produce the
 * locations of what is installable within the file.
 * 
 * A <code>CodeInfoContext</code> is provided to this interface on
 * installation; the <code>CodeInfoModel</code> manages that context.
 */
public interface CodeInfoSupport<T> {
    /**
     * Indicates whether or not each possible <code>T</code> is expected to appear
     * once within a single artifact. If <code>true</code>, only the first
     * location found for a value is associated with that value.
     * 
     * @return <code>boolean true</code> if each value should be mapped to up to
     *         one location per artifact.
     */
    boolean isOneToOne();

    /**
     * This method allows this <code>CodeInfoSupport</code> to take note of the
     * <code>CodeInfoContext</code> that will be used for future artifacts. Using
     * this is a recommended way to store the context so it is readily available in
     * other methods.
     * 
     * @param context
     *            The context for this <code>CodeInfoSupport</code>.
     */
    void init(@NotNull CodeInfoContext<T> context);

    /**
     * This method should return the installed type.
     * 
     * @return The Class object of what this <code>CodeInfoSupport</code> is
     *         responsible for installing.
     */
    @NotNull
    Class<T> getInfoType();

    /**
     * Retrieve a <code>CodeInfoViewProvider</code> for this support.
     * 
     * @return A <code>CodeInfoViewProvider</code> for this support, or
     *         <code>null</code> to indicate none exists.
     */
    @Nullable
    CodeInfoViewProvider<T> getCodeInfoViewProvider();

    /**
     * Indicates whether this support's locations may simply be remapped.
     * 
     * @return Whether or not artifacts should attempt to remap their locations
     *         between reloads.
     */
    boolean isSimplyRemappable();

    /**
     * Returns the locations of this support's information in the given
     * document.
     * 
     * @param document
     *            The document to be installed. The returned set of
     *            <code>CodeInfoLocation</code>s should not include locations
     *            applicable to other documents.
     * @return A <code>Set</code> of <code>CodeInfoLocation</code>s, or
     *         <code>null</code> to indicate that no locations exist.
     */
    @Nullable
    Set<CodeInfoLocation<T>> getCodeInfoLocations(NideSourceArtifact document);

    /**
     * Adds a <code>ChangeListener</code> used to indicate that this
     * <code>CodeInfoSupport</code> may have new locations available.
     * 
     * @param listener
     *            The <code>ChangeListener</code> to add.
     */
    void addChangeListener(ChangeListener listener);

    /**
     * Removes a <code>ChangeListener</code> used to indicate that this
     * <code>CodeInfoSupport</code> may have new locations available.
     * 
     * @param listener
     *            The <code>ChangeListener</code> to remove.
     */
    void removeChangeListener(ChangeListener listener);
}
