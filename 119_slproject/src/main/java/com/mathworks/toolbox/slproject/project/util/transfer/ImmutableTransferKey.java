/*
 * Holds a fixed title and icon that together identify a transfer target in a TransferRegistry.
 * Keys sort by title alone. Equality needs both the title and the icon to match, against any Key
 * implementation, and the hash combines both fields.
 */
package com.mathworks.toolbox.slproject.project.util.transfer;

import javax.swing.Icon;

/**
 * Convenience implementation of {@link TransferRegistry.Key} useful for clients that
 * don't require a mutable key type.
 */
public class ImmutableTransferKey implements TransferRegistry.Key {
    private final String fTitle;
    private final Icon fIcon;

    public ImmutableTransferKey(final String title,
                                final Icon icon) {
        fTitle = title;
        fIcon = icon;
    }

    public String getTitle() {
        return fTitle;
    }

    public Icon getIcon() {
        return fIcon;
    }

    /**
     * Orders by title only, so two keys both titled "Copy" with different icons compare as 0 even
     * though equals returns false for them.
     */
    public int compareTo(final TransferRegistry.Key other) {
        return getTitle().compareTo(other.getTitle());
    }

    @Override
    public int hashCode() {
        return fTitle.hashCode() + 31*fIcon.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj != null
                && obj instanceof TransferRegistry.Key
                && ((TransferRegistry.Key) obj).getTitle().equals(getTitle())
                && ((TransferRegistry.Key) obj).getIcon().equals(getIcon());
    }

}
