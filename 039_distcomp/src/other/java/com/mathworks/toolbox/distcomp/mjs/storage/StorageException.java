/*
 * Base for storage exceptions whose text comes from a message holder instead of a stored string.
 * Every constructor sets that holder once. BundleMessage formats through a message creator and its
 * arguments, and CatalogMessage resolves a catalog ID through an XML message creator. The three
 * message getters delegate to the holder, so text is usually built on request. The exception is an
 * SQL cause whose error code equals the disk-full constant, whose message is localized at
 * construction and wrapped in an annotated template.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * <code>StorageException</code> is the exception thrown from {@link DatabaseStorage} when an
 * error occurs in the {@link DatabaseStorage} routine.
 */
public abstract class StorageException extends MJSException implements I18nMatlabIdentifiedException {

    /**
     * Holds the ID and arguments needed to produce the message. The getters depend on it being
     * non-null.
     */
    private final HasI18nMatlabIdentifiedMessage fMessage;

    public StorageException(I18nMatlabIdentifiedMessageCreator creator, SQLException cause, Object... args) {
        super(cause);
        // The cause must be non-null because its error code is read here. Code 90100 (the constant
        // at the end) localizes the creator's message and a no-disk-space message immediately and
        // puts both into the annotated template. Any other code keeps the creator and its
        // arguments unformatted.
        switch (cause.getErrorCode()) {
            case H2_NO_DISK_SPACE_AVAILABLE_ERROR:
                // Annotate the original message with a note that the disk is full
                fMessage = new BundleMessage(StorageErrorCode.AnnotatedErrorTemplate,
                                             new BundleMessage(creator, args).getLocalizedMessage(),
                                             new BundleMessage(StorageErrorCode.NoDiskSpaceError).getLocalizedMessage());
                break;
            default:
                fMessage = new BundleMessage(creator, args);
        }
    }

    /**
     * A Throwable-typed cause never gets the disk-space check, even when it is an SQLException.
     */
    public StorageException(I18nMatlabIdentifiedMessageCreator creator, Throwable cause, Object... args) {
        super(cause);
        fMessage = new BundleMessage(creator, args);
    }

    /**
     * No cause is recorded, so getCause returns null unless it is set later.
     */
    public StorageException(I18nMatlabIdentifiedMessageCreator creator, Object... args) {
        fMessage = new BundleMessage(creator, args);
    }

    /**
     * The catalog-ID forms store only the ID, and the message comes from the catalog lookup.
     */
    public StorageException(BaseMsgID messageId, Throwable cause) {
        super(cause);
        fMessage = new CatalogMessage(messageId);
    }

    public StorageException(BaseMsgID messageId) {
        fMessage = new CatalogMessage(messageId);
    }

    @Override
    public String getMessageID() {
        return fMessage.getMessageID();
    }

    @Override
    public String getMessage() {
        return fMessage.getMessage();
    }

    @Override
    public String getLocalizedMessage() {
        return fMessage.getLocalizedMessage();
    }

    /**
     * Keeps the creator and argument array as given and formats them again on every getter call.
     */
    private static class BundleMessage implements HasI18nMatlabIdentifiedMessage, Serializable {
        private static final long serialVersionUID = -4674850231215261623L;
        private final I18nMatlabIdentifiedMessageCreator fMessageCreator;
        private final Object[] fArguments;

        BundleMessage(final I18nMatlabIdentifiedMessageCreator creator, final Object... arguments) {
            fMessageCreator = creator;
            fArguments = arguments;
        }

        public String getMessageID() {
            return fMessageCreator.getMessageID();
        }

        public String getMessage() {
            return fMessageCreator.createMessage(fArguments);
        }

        public String getLocalizedMessage() {
            return fMessageCreator.createLocalizedMessage(fArguments);
        }
    }

    /**
     * Each instance builds its own XMLMessageCreator and passes it the stored ID.
     */
    private static class CatalogMessage implements HasI18nMatlabIdentifiedMessage, Serializable {
        private static final long serialVersionUID = 4449799534843202252L;
        private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fMessageID;

        CatalogMessage(final BaseMsgID messageId) {
            fMessageID = messageId;
        }

        public String getMessageID() {
            // Joins the two IDs with a colon; for example, catalog "a" and message "b" give "a:b".
            return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
        }

        public String getMessage() {
            return fMessageCreator.createMessage(fMessageID);
        }

        public String getLocalizedMessage() {
            return fMessageCreator.createLocalizedMessage(fMessageID);
        }
    }

    /**
     * Compared against SQLException.getErrorCode. A final field with a constant initializer is a
     * constant variable, so it can serve as the case label above.
     */
    private final int H2_NO_DISK_SPACE_AVAILABLE_ERROR = 90100;
}
