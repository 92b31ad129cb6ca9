package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthMessage;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>A credential store that is capable of holding/storing authentication tokens for
 * one or more users. Authentication tokens that are added to this store with the
 * <tt>ALWAYS</tt> remember flag will be persisted to disk.
 * </p>
 * <p>A given instance of this credential store is identified by an identifier
 * that is provided during construction. Instances created with the same identifier
 * in the same directory share the same file on disk, and re-read it before each
 * access, so changes made through one instance are seen by the others.
 * </p>
 */
public class MultiUserPersistentCredentialStore extends MultiUserCredentialStore<AuthenticationToken> {

    /** Character encoding - UTF-16 preserves the Unicode set. */
    private static final String CREDENTIAL_ENCODING = "UTF-16LE";
    /** Static lock for class. */
    private static final Object CLASS_GUARD = new Object();

    /** Lock for this instance of the store. */
    private transient FileLock fLock = null;
    /** Lock file. */
    private transient RandomAccessFile fLockFile;

    /** Data store on disk */
    private File fStoreFile;
    /** Data store on disk. */
    private final Map<UserIdentity, AuthenticationToken> fStoreOnDisk;

    /**
     * Constructs a store associated with this instance of the provided
     * identifier.
     * <p>Tokens with <tt>ALWAYS</tt> remember choices will be persisted in
     * the <tt>jobmanager_credentials</tt> directory, located next to the MATLAB
     * preferences directory.
     * </p>
     * @param identifier Unique identifier for this store; used as the name of
     * the file the tokens are persisted in.
     * @throws IOException Thrown if there is a problem accessing disk.
     */
    public MultiUserPersistentCredentialStore(final String identifier) throws IOException {
        this(identifier, getOrCreateDefaultCredentialDir());
    }

    /**
     * Constructs a store associated with this instance of the provided
     * identifier, persisting tokens in the given directory.
     * @param identifier Unique identifier for this store; used as the name of
     * the file the tokens are persisted in.
     * @param fileDir Location of directory to persist data in.
     * @throws IOException Thrown if there is a problem accessing disk.
     */
    public MultiUserPersistentCredentialStore(final String identifier, final File fileDir) throws IOException {
        // Both files sit in the same directory and are named after the identifier. For example,
        // "abc" gives a store file "abc" and a lock file ".lock_abc".
        final File lockFile = new File(fileDir, ".lock_" + identifier);
        lockFile.deleteOnExit();
        fStoreFile = new File(fileDir, identifier);
        // Mode "rw" creates the lock file if it is absent. It stays open for the life of the
        // instance so its channel can be locked again on every access.
        fLockFile = new RandomAccessFile(lockFile, "rw");
        fStoreOnDisk = new HashMap<UserIdentity, AuthenticationToken>();
        initialiseFromFile();
    }

    // Initialise in memory cache with the backing set of data on disk.
    private void initialiseFromFile() {
        // FileLock is held for the whole JVM, so it only keeps other processes out. This static
        // monitor keeps threads and other instances in this JVM from overlapping on the same lock
        // file.
        synchronized(CLASS_GUARD) {
            // With no store file there is nothing to load, so no lock is taken.
            if(fStoreFile.exists()) {
                lockDown();
                recover();
                releaseLock();
            }
        }
    }

    @Override
    public void removeAllCredentials() {
        // There is no recover first, so tokens other instances persisted since the last read are
        // dropped too. The file is rewritten empty.
        super.removeAllCredentials();
        fStoreOnDisk.clear();
        synchronized(CLASS_GUARD) {
            lockDown();
            snapshot();
            releaseLock();
        }
    }

    @Override
    public boolean containsUser(final UserIdentity user) {
        // Reloads from disk first, so tokens written by other instances or processes are seen.
        synchronized(CLASS_GUARD) {
            lockDown();
            recover();
            releaseLock();
        }
        return super.containsUser(user);
    }

    @Override
    public AuthenticationToken getCredentials(final UserIdentity user)
        throws NoCredentialsException {
        synchronized(CLASS_GUARD) {
            lockDown();
            recover();
            releaseLock();
        }
        return super.getCredentials(user);
    }

    @Override
    public void putCredentials(final AuthenticationToken token, final RememberChoice rememberChoice) {
        // A null token is silently ignored.
        if(token == null) {
            return;
        }
        synchronized(CLASS_GUARD) {
            lockDown();
            // Reloads before writing, because snapshot overwrites the whole file. Without it,
            // tokens persisted elsewhere since the last read would be lost.
            recover();
            super.putCredentials(token, rememberChoice);
            // Only ALWAYS tokens go to disk; other choices live in memory only and drop any token
            // previously persisted for the same user.
            if(rememberChoice == RememberChoice.ALWAYS) {
                fStoreOnDisk.put(token.getUserIdentity(), token);
            } else if(rememberChoice != null) {
                fStoreOnDisk.remove(token.getUserIdentity());
            }
            snapshot();
            releaseLock();
        }
    }

    @Override
    public void putCredentials(final AuthenticationToken token) {
        // The one-argument form persists by default.
        putCredentials(token, RememberChoice.ALWAYS);
    }

    @Override
    public AuthenticationToken removeUser(final UserIdentity user) {
        synchronized(CLASS_GUARD) {
            lockDown();
            recover();
            // The user is removed from both maps so the following snapshot drops it from the file.
            final AuthenticationToken oldToken = super.removeUser(user);
            fStoreOnDisk.remove(user);
            snapshot();
            releaseLock();
            return oldToken;
        }
    }

    @Override
    public Collection<AuthenticationToken> getAllCredentials() {
        synchronized(CLASS_GUARD) {
            lockDown();
            recover();
            releaseLock();
        }
        return super.getAllCredentials();
    }

    @Override
    public Memento<AuthenticationToken> createMemento() {
        synchronized(CLASS_GUARD) {
            lockDown();
            recover();
            releaseLock();
        }
        // The memento also carries a copy of the persisted map, so restoring puts back which
        // tokens go to disk.
        return new PersistentMultiUserCredentialStoreMemento(super.createMemento(), this);
    }

    @Override
    public void restoreFromMemento(final Memento<AuthenticationToken> memento) {
        synchronized(CLASS_GUARD) {
            lockDown();
            recover();
            // Any other memento type is ignored, but the file is still rewritten from the reloaded
            // state.
            if(memento instanceof PersistentMultiUserCredentialStoreMemento) {
                final PersistentMultiUserCredentialStoreMemento derivedMemento = (PersistentMultiUserCredentialStoreMemento) memento;
                super.restoreFromMemento(derivedMemento.fSuperClassMemento);
                derivedMemento.restore(this);
            }
            snapshot();
            releaseLock();
        }
    }

    /**
     * Holds the superclass memento plus a copy of the persisted map. Later changes to the store's
     * map do not alter the memento; the token objects themselves are shared.
     */
    private static class PersistentMultiUserCredentialStoreMemento implements Memento<AuthenticationToken> {

        private Memento<AuthenticationToken> fSuperClassMemento;
        private Map<UserIdentity, AuthenticationToken> fStoreOnDiskMemento;

        @SuppressWarnings("synthetic-access")
        private PersistentMultiUserCredentialStoreMemento(final Memento<AuthenticationToken> superMemento, final MultiUserPersistentCredentialStore store) {
            fSuperClassMemento = superMemento;
            fStoreOnDiskMemento = new HashMap<UserIdentity, AuthenticationToken>();
            fStoreOnDiskMemento.putAll(store.fStoreOnDisk);
        }

        public void restore(final MultiUserPersistentCredentialStore store) {
            store.fStoreOnDisk.clear();
            store.fStoreOnDisk.putAll(this.fStoreOnDiskMemento);
        }
    }

    /**
     * Uses a directory named jobmanager_credentials beside the preferences directory. The
     * preferences directory must exist. Only the last level is created, with mkdir, because its
     * parent exists once the preferences directory does.
     */
    private static File getOrCreateDefaultCredentialDir() throws IOException {
        final File parent = new File(Prefs.getPropertyDirectory());
        if(!parent.exists()) {
            throw new MultiUserPersistentCredentialStoreNoPrefDirIOException(parent);
        }
        final File dir = new File(parent.getParentFile(), "jobmanager_credentials");
        if(!dir.exists()) {
            if(!dir.mkdir()) {
                throw new MultiUserPersistentCredentialStoreNoCredDirIOException(dir);
            }
        }
        return dir;
    }

    /**
     * Must be called with the lock held. It first drops from memory every user last loaded from
     * disk, so a token deleted from the file elsewhere disappears here. Memory-only tokens for
     * other users stay.
     */
    private void recover() {
        BufferedReader bufferedReader = null;
        try {
            for(UserIdentity token : fStoreOnDisk.keySet()) {
                super.removeUser(token);
            }
            fStoreOnDisk.clear();
            // The reader and snapshot's writer must use the same encoding, or existing files stop
            // parsing.
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(fStoreFile), CREDENTIAL_ENCODING));
            String line = null;
            while((line = bufferedReader.readLine()) != null) {
                try {
                    // Each line is one serialized token. A bad line is logged and skipped, and the
                    // remaining lines still load.
                    final AuthenticationToken token = AuthenticationToken.deserializeFromString(line);
                    // Uses super so this class's overrides, which lock and rewrite the file, are
                    // not invoked from here.
                    super.putCredentials(token);
                    fStoreOnDisk.put(token.getUserIdentity(), token);
                } catch (CredentialCreationException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unable to parse token in file: " + fStoreFile + "\nCause: " + e.getCause());
                }
            }
        } catch(IOException e) {
            // A missing or unreadable file leaves no persisted tokens in memory, since the map was
            // cleared above.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unable to read authentication tokens from file: " + fStoreFile + "\nCause: " + e.getCause());
        } finally {
            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch(IOException e) {
                    // We don't care about this.
                }
            }
        }
    }

    /**
     * Replaces the whole file with the persisted map, one token per line. Failures are logged and
     * not rethrown, so callers cannot tell whether tokens reached disk.
     */
    private void snapshot() {
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fStoreFile), CREDENTIAL_ENCODING));
            for(AuthenticationToken token : fStoreOnDisk.values()) {
                bufferedWriter.write(token.serializeToString());
                // readLine accepts \n, \r\n and \r, so the platform separator reads back on any
                // platform.
                bufferedWriter.newLine();
            }
        } catch(IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unable to write authentication tokens to file: " + fStoreFile + "\nCause: " + e.getCause());
        } finally {
            if(bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch(IOException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unable to write authentication tokens to file: " + fStoreFile + "\nCause: " + e.getCause());
                }
            }
        }
    }

    /**
     * Blocks until no other process holds the exclusive lock. It does nothing if this instance
     * already holds a valid lock. On failure it logs, and the caller carries on.
     */
    private void lockDown() {
        if(fLock == null || !fLock.isValid()) {
            try {
                fLock = fLockFile.getChannel().lock();
            } catch (IOException e) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unable to lock file: " + fLockFile + "\nCause: " + e.getCause());
            }
        }
    }
    /**
     * Does nothing if no valid lock is held, so it is safe after a failed lockDown.
     */
    private void releaseLock() {
        if(fLock != null && fLock.isValid()) {
            try {
                fLock.release();
            } catch (IOException e) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unable to unlock file: " + fLockFile + "\nCause: " + e.getCause());
            }
        }
    }

    // Implements IOException for when we can't find the MATLAB preferences directory.
    private static class MultiUserPersistentCredentialStoreNoPrefDirIOException extends IOException {
        /**
         * The message is rebuilt from the directory on every call.
         */
        private final File fPrefsDir;
        MultiUserPersistentCredentialStoreNoPrefDirIOException(final File prefsDir) {
            fPrefsDir = prefsDir;
        }
        @Override
        public String getMessage() {
            return new MultiUserPersistentCredentialStoreNoPrefDirMessage(fPrefsDir).getMessage();
        }
        @Override
        public String getLocalizedMessage() {
            return new MultiUserPersistentCredentialStoreNoPrefDirMessage(fPrefsDir).getLocalizedMessage();
        }
    }
    // Implements AuthMessage for when we can't find the MATLAB preferences directory.
    private static class MultiUserPersistentCredentialStoreNoPrefDirMessage extends AuthMessage {
        /**
         * The same message ID serves both plain and localized text.
         */
        private final BaseMsgID fBaseMsgID;
        MultiUserPersistentCredentialStoreNoPrefDirMessage(final File prefsDir) {
            this.fBaseMsgID = new mjs.MultiUserPersistentCredentialStoreNoPrefDir(prefsDir.toString());
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    // Implements IOException for when we can't find/create the credential store directory next to the MATLAB preferences directory.
    private static class MultiUserPersistentCredentialStoreNoCredDirIOException extends IOException {
        private final File fCredsDir;
        MultiUserPersistentCredentialStoreNoCredDirIOException(final File credsDir) {
            fCredsDir = credsDir;
        }
        @Override
        public String getMessage() {
            return new MultiUserPersistentCredentialStoreNoCredDirMessage(fCredsDir).getMessage();
        }
        @Override
        public String getLocalizedMessage() {
            return new MultiUserPersistentCredentialStoreNoCredDirMessage(fCredsDir).getLocalizedMessage();
        }
    }
    // Implements AuthMessage for when we can't find/create the credential store directory next to the MATLAB preferences directory.
    private static class MultiUserPersistentCredentialStoreNoCredDirMessage extends AuthMessage {
        private final BaseMsgID fBaseMsgID;
        MultiUserPersistentCredentialStoreNoCredDirMessage(final File credsDir) {
            this.fBaseMsgID = new mjs.MultiUserPersistentCredentialStoreNoCredDir(credsDir.toString());
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
