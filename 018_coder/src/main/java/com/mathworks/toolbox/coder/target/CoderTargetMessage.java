/*
 * Holds one custom target message as an immutable pair of message type and text. Each type carries
 * the icon of the BuildErrorSeverity constant with the same name.
 */
package com.mathworks.toolbox.coder.target;

import com.mathworks.toolbox.coder.model.BuildErrorSeverity;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class CoderTargetMessage {
    private final MessageType fMessageType;
    private final String fText;

    public CoderTargetMessage(@NotNull final MessageType messageType, @NotNull final String text) {
        fMessageType = messageType;
        fText = text;
    }

    /**
     * ERROR, WARNING and INFO reuse the build-error severity icons, fetched once when the enum is
     * initialized.
     */
    public enum MessageType {
        ERROR(BuildErrorSeverity.ERROR.getIcon()),
        WARNING(BuildErrorSeverity.WARNING.getIcon()),
        INFO(BuildErrorSeverity.INFO.getIcon());

        private final Icon fIcon;

        MessageType(@NotNull final Icon icon) {
            fIcon = icon;
        }

        @NotNull
        public Icon getIcon() {
            return fIcon;
        }
    }

    @NotNull
    public MessageType getMessageType() {
        return fMessageType;
    }

    @NotNull
    public String getText() {
        return fText;
    }

    /**
     * For an error with text "x" this gives CoderTargetMessage{fMessageType=ERROR, fText='x'}.
     */
    @Override
    public String toString() {
        return "CoderTargetMessage{" +
            "fMessageType=" + fMessageType +
            ", fText='" + fText + '\'' +
            '}';
    }
}
