/*
 * Keeps per-user authentication tokens in memory through the parent store and mirrors the ones
 * marked to be remembered always into a file, one serialized token per line, so that several
 * processes can share them. Each public read first reloads the file. Each change reloads, applies
 * itself and then rewrites the whole file. Both happen while holding a JVM-wide monitor and an
 * operating-system lock on a separate lock file. fStoreOnDisk records which in-memory entries
 * belong to the file, so a reload replaces just those and leaves tokens held only in memory in
 * place.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.RememberChoice;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class MultiUserPersistentCredentialStore extends MultiUserCredentialStore<AuthenticationToken> {
    /**
     * Shared by every instance in this JVM. A FileLock is held per JVM, so a second lock attempt
     * from this process on a file it already locks would throw OverlappingFileLockException rather
     * than wait; this monitor serializes those attempts and also guards the fields.
     */
    private static Object sClassLock = new Object();
    /**
     * Valid only between lockDown and releaseLock; null until the first lockDown.
     */
    private transient FileLock fLock;
    private transient RandomAccessFile fLockFile;
    private File fStoreFile;
    /**
     * The tokens that belong in the file, keyed by user, and a subset of the parent's in-memory
     * entries; recover rebuilds it and snapshot writes it out.
     */
    private Map<UserIdentity, AuthenticationToken> fStoreOnDisk;

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.auth.resources.RES_auth");

    public MultiUserPersistentCredentialStore(String aFileName) throws IOException {
        // Uses the default credential directory, which is created if absent; an IOException here
        // means no store was built.
        this(aFileName, getOrCreateDefaultCredentialDir());
    }

    public MultiUserPersistentCredentialStore(String aFileName, File aDir) throws IOException {
        // Locking a separate file lets snapshot truncate and rewrite the store file without
        // touching the file that carries the lock.
        File lockFile = new File(aDir, ".lock_" + aFileName);
        lockFile.deleteOnExit();
        fStoreFile = new File(aDir, aFileName);
        // Mode rw creates the lock file if it is absent. It stays open for the store's lifetime so
        // that its channel can be locked again and again.
        fLockFile = new RandomAccessFile(lockFile, "rw");
        fStoreOnDisk = new HashMap();

        initialiseFromFile();
    }

    private void initialiseFromFile() {
        synchronized (sClassLock) {
            // A store with no file yet starts empty; the first snapshot creates the file.
            if (fStoreFile.exists()) {
                this.lockDown();
                this.recover();
                this.releaseLock();
            }
        }
    }

    public void removeAllCredentials() {
        // Memory is cleared before the locks are taken, and the file is then rewritten empty with
        // no reload, so tokens that other processes had saved are removed as well.
        super.removeAllCredentials();
        fStoreOnDisk.clear();

        synchronized (sClassLock) {
            this.lockDown();
            this.snapshot();
            this.releaseLock();
        }
    }

    public boolean containsUser(UserIdentity identity) {
        synchronized (sClassLock) {
            this.lockDown();
            // The reload makes entries saved by other processes count; the answer itself comes
            // from memory after the locks are released.
            this.recover();
            this.releaseLock();
        }

        return super.containsUser(identity);
    }

    public AuthenticationToken getCredentials(UserIdentity identity) throws NoCredentialsException {
        synchronized (sClassLock) {
            this.lockDown();
            // Reloads the file so a token saved by another process can be found; a missing user
            // surfaces from the parent as NoCredentialsException.
            this.recover();
            this.releaseLock();
        }

        return super.getCredentials(identity);
    }

    public void putCredentials(AuthenticationToken credentials, RememberChoice rememberChoice) {

        if (credentials == null) {
            return;
        }
        synchronized (sClassLock) {
            this.lockDown();
            // Reloading before the change means the rewritten file keeps other processes' entries
            // instead of overwriting them with this instance's older view.
            this.recover();
            super.putCredentials(credentials, rememberChoice);
            // Only ALWAYS tokens reach the file. Any other choice lives only in this process's
            // memory and drops any token previously persisted for the same user.
            if (rememberChoice == RememberChoice.ALWAYS) {
                fStoreOnDisk.put(credentials.getUserIdentity(), credentials);
            } else if (rememberChoice != null) {
                fStoreOnDisk.remove(credentials.getUserIdentity());
            }
            this.snapshot();
            this.releaseLock();
        }
    }

    public void putCredentials(AuthenticationToken credentials) {
        // Defaults to ALWAYS, so this form always persists the token.
        putCredentials(credentials, RememberChoice.ALWAYS);
    }

    public AuthenticationToken removeUser(UserIdentity identity) {
        AuthenticationToken result;
        synchronized (sClassLock) {
            this.lockDown();
            this.recover();
            // Removes the user from memory and from the file map under the locks, and returns
            // whatever the parent's removeUser returns.
            result = super.removeUser(identity);
            fStoreOnDisk.remove(identity);
            this.snapshot();
            this.releaseLock();
        }
        return result;
    }

    public Collection<AuthenticationToken> getAllCredentials() {
        synchronized (sClassLock) {
            this.lockDown();
            this.recover();
            this.releaseLock();
        }

        return super.getAllCredentials();
    }

    public CredentialStore.Memento<AuthenticationToken> createMemento() {
        synchronized (sClassLock) {
            this.lockDown();
            this.recover();
            this.releaseLock();
        }
        // The reload lets the memento capture the current file contents. The memento pairs the
        // parent's memento with a copy of the persisted map.
        return new PersistentMultiUserCredentialStoreMemento(super.createMemento(), this);
    }

    public void restoreFromMemento(CredentialStore.Memento<AuthenticationToken> aMemento) {
        synchronized (sClassLock) {
            this.lockDown();
            this.recover();
            // Any other memento type leaves the state as reloaded, and the file is still rewritten
            // from that state.
            if (aMemento instanceof MultiUserPersistentCredentialStore.PersistentMultiUserCredentialStoreMemento) {
                MultiUserPersistentCredentialStore.PersistentMultiUserCredentialStoreMemento mem = (MultiUserPersistentCredentialStore.PersistentMultiUserCredentialStoreMemento) aMemento;
                // The parent is restored before the persisted map. snapshot then writes the
                // memento's persisted tokens back to the file, replacing whatever other processes
                // saved since the memento was taken.
                super.restoreFromMemento(mem.fSuperClassMemento);
                mem.restore(this);
            }

            this.snapshot();
            this.releaseLock();
        }
    }

    private static class PersistentMultiUserCredentialStoreMemento implements CredentialStore.Memento<AuthenticationToken> {
        private CredentialStore.Memento<AuthenticationToken> fSuperClassMemento;
        private HashMap<UserIdentity, AuthenticationToken> fStoreOnDiskMemento;

        private PersistentMultiUserCredentialStoreMemento(CredentialStore.Memento<AuthenticationToken> aMemento, MultiUserPersistentCredentialStore aStore) {
            this.fSuperClassMemento = aMemento;
            this.fStoreOnDiskMemento = new HashMap();
            // The entries are copied into a new HashMap so later changes to the store's map do not
            // alter the memento; the token objects themselves are shared.
            this.fStoreOnDiskMemento.putAll(aStore.fStoreOnDisk);
        }

        public void restore(MultiUserPersistentCredentialStore aStore) {
            aStore.fStoreOnDisk.clear();
            // Replaces, rather than merges, the store's persisted map.
            aStore.fStoreOnDisk.putAll(this.fStoreOnDiskMemento);
        }
    }

    /**
     * Finds a jobmanager_credentials directory in the parent of the preferences directory and
     * creates it on first use; for example, preferences in P/prefs give P/jobmanager_credentials.
     */
    private static File getOrCreateDefaultCredentialDir() throws IOException {
        String prefDir = Prefs.getPropertyDirectory();
        File prefDirFile = new File(prefDir);
        if (!prefDirFile.exists()) {
            throw new IOException(MessageFormat.format(sRes.getString("MultiUserPersistentCredentialStore.NoPrefDir"), prefDirFile));
        } else {
            File confDir = prefDirFile.getParentFile();
            File file = new File(confDir, "jobmanager_credentials");
            // mkdir creates only the last level. That is enough here, because the parent exists
            // whenever the preferences directory does; an existing directory is reused.
            if (!file.exists() && !file.mkdir()) {
                throw new IOException(MessageFormat.format(sRes.getString("MultiUserPersistentCredentialStore.NoCredDir"), file));
            }

            return file;
        }
    }

    /**
     * Callers hold both locks while this runs.
     */
    private void recover() {
        BufferedReader reader = null;
        try {
            // clear existing credentials
            for (UserIdentity user : fStoreOnDisk.keySet()) {
                super.removeUser(user);
            }
            fStoreOnDisk.clear();

            // read the file and individually create + register credentials
            reader = new BufferedReader(new FileReader(fStoreFile));
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    // Each line holds one token, as snapshot writes it. A line that fails to parse
                    // is skipped while later lines still load, and a later line for the same user
                    // replaces the earlier one in fStoreOnDisk.
                    AuthenticationToken token = AuthenticationToken.deserializeFromString(line);
                    super.putCredentials(token);
                    fStoreOnDisk.put(token.getUserIdentity(), token);
                } catch (CredentialCreationException ex) {
                    // just skip this entry
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unable to parse token in line: " + line + "\nCause: " + ex.getCause());
                }
            }
        } catch (IOException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unable to read authentication tokens from file: " + fStoreFile + "\nCause: " + ex.getCause());
        } finally {
            // make sure to close the file correctly even if an exception occurs
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
    }


    private void snapshot() {
        BufferedWriter writer = null;
        try {
            // FileWriter truncates the file first, so the file ends up holding exactly the tokens
            // in fStoreOnDisk, one per line.
            writer = new BufferedWriter(new FileWriter(fStoreFile));
            for (AuthenticationToken token : fStoreOnDisk.values()) {
                writer.write(token.serializeToString());
                writer.newLine();
            }

        } catch (IOException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unable to write authentication tokens to file: " + fStoreFile + "\nCause: " + ex.getCause());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignore) {
                }
            }
        }

    }

    private void lockDown() {
        // Acquires a lock only when no valid one is held. lock() blocks until other processes
        // release theirs, and a failure is logged, not thrown.
        if (fLock == null || !fLock.isValid()) {
            try {
                fLock = fLockFile.getChannel().lock();
            } catch (IOException ex) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unable to lock file: " + fLockFile + "\nCause: " + ex.getCause());
            }
        }
    }


    private void releaseLock() {
        // There is nothing to release when lockDown never obtained a lock or the lock was already
        // released.
        if (fLock == null || !fLock.isValid()) {
            return;
        }

        try {
            fLock.release();
        } catch (IOException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unable to unlock file: " + fLockFile + "\nCause: " + ex.getCause());
        }

    }
}
