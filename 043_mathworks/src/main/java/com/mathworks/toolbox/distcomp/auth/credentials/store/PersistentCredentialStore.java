/*
 * Keeps authentication tokens in memory and mirrors the ALWAYS-remembered ones to a file with one
 * serialized token per line. A static monitor orders threads within this JVM, and a file lock on a
 * sibling ".lock_" file orders processes. Every public operation takes both locks, then calls
 * recover to reload the file, then applies its change, then calls snapshot to rewrite the file if
 * it changed anything, and finally releases the locks. Tokens stored for the SESSION choice live
 * only in the in-memory map and are never written.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.UnknownUserException;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PersistentCredentialStore extends CredentialStore<AuthenticationToken> {
	/**
	 * Static so every instance in the JVM shares it; file locks are held for the whole JVM, so the
	 * file lock alone cannot keep threads apart.
	 */
	private static Object sClassLock = new Object();
	private File fStoreFile;
	/**
	 * Opened once in init and held open; its channel is what lockDown locks.
	 */
	private transient RandomAccessFile fLockFile;
	/**
	 * Null or invalid when not held; lockDown and releaseLock check both states.
	 */
	private transient FileLock fLock;
	/**
	 * Records which in-memory entries came from or belong to the file, so recover can drop exactly
	 * those before reloading and snapshot writes only them.
	 */
	private Map<UserIdentity, AuthenticationToken> fStoreOnDisk;

	public PersistentCredentialStore(String storeFileName) throws IOException {
		// The empty super call starts with an empty map, so no putCredentials override runs before
		// init sets the fields.
		super();
		init(storeFileName, getOrCreateCredentialDir());
	}

	/**
	 * A store whose file is in the given folder rather than in the user's credential folder.
	 */
	public PersistentCredentialStore(String storeFileName, File credentialDir) throws IOException {
		super();
		init(storeFileName, credentialDir);
	}

	private void init(String storeFileName, File credentialDir) throws IOException {
		// The store file and its lock file share the same directory and differ only by the
		// ".lock_" prefix.
		File lockFile = new File(credentialDir, ".lock_" + storeFileName);

		fStoreFile = new File(credentialDir, storeFileName);
		// Mode "rw" creates the lock file if it is absent; the store file itself is first created
		// by a snapshot.
		fLockFile = new RandomAccessFile(lockFile, "rw");
		fStoreOnDisk = new HashMap<UserIdentity, AuthenticationToken>();
	}

	@Override
	public void clear() {
		super.clear();
		fStoreOnDisk.clear();

		// No recover runs first, so the snapshot writes an empty file and also removes tokens
		// other processes had saved.
		synchronized (sClassLock) {
			lockDown();
			snapshot();
			releaseLock();
		}
	}

	@Override
	public boolean containsUser(UserIdentity UserIdentity) {
		synchronized (sClassLock) {
			lockDown();
			// Reloads from disk under both locks, but the superclass read below runs after the
			// locks are released.
			recover();
			releaseLock();
		}
		return super.containsUser(UserIdentity);
	}

	@Override
	public AuthenticationToken getCredentials(UserIdentity user)
			throws UnknownUserException {
		synchronized (sClassLock) {
			lockDown();
			recover();
			releaseLock();
		}
		return super.getCredentials(user);
	}

	@Override
	public TransferableCredentials getCredentials(UserIdentity user,
			byte[] salt, CryptoModule.Encryptor encryptor)
			throws CredentialCreationException, UnknownUserException {
		synchronized (sClassLock) {
			lockDown();
			recover();
			releaseLock();
		}
		return super.getCredentials(user, salt, encryptor);
	}

	@Override
	public void putCredentials(AuthenticationToken token,
			RememberChoice rememberChoice) {
		// A null token returns before any lock is taken, so nothing is written.
		if (token == null) {
			return;
		}
		synchronized (sClassLock) {
			lockDown();
			// Recovering first merges tokens other processes saved, so the snapshot below does not
			// overwrite them.
			recover();

			// ALWAYS goes to memory and disk, SESSION goes to memory only, and NO changes nothing
			// although the file is still rewritten.
			switch (rememberChoice) {
			case ALWAYS:
				super.putCredentials(token);
				fStoreOnDisk.put(token.getUserIdentity(), token);
				break;

			case SESSION:
				super.putCredentials(token);
				break;
			default:
				break;
			}

			snapshot();
			releaseLock();
		}
	}

	@Override
	public void putCredentials(AuthenticationToken token) {
		// The one-argument put is routed to ALWAYS, so every plain put is written to disk.
		putCredentials(token, RememberChoice.ALWAYS);
	}

	@Override
	public AuthenticationToken removeUser(UserIdentity simpleLogin) {
		synchronized (sClassLock) {
			lockDown();
			recover();
			AuthenticationToken token = super.removeUser(simpleLogin);
			// The user is removed from both maps so the following snapshot drops the user's line
			// from the file.
			fStoreOnDisk.remove(simpleLogin);
			snapshot();
			releaseLock();
			return token;
		}
	}

	@Override
	public Collection<AuthenticationToken> getAllCredentials() {
		synchronized (sClassLock) {
			lockDown();
			recover();
			releaseLock();
		}
		return super.getAllCredentials();
	}

	/**
	 * Throws when the preferences directory is missing, and creates a "credentials" subfolder
	 * there on first use.
	 */
	private File getOrCreateCredentialDir() throws IOException {
		File cfgDir = new File(Prefs.getPropertyDirectory());

		if (!cfgDir.exists()) {
			throw new IOException("The Matlab prefs dir \"" + cfgDir
					+ "\" does not exist.");
		}

		File credentialDir = new File(cfgDir, "credentials");
		if (!credentialDir.exists()) {
			if (!credentialDir.mkdir()) {
				throw new IOException("Could not create directory \""
						+ credentialDir + "\".");
			}
		}

		return credentialDir;
	}

	/**
	 * Replaces disk-loaded entries with the file's current contents. If a SESSION put replaced a
	 * user whose key is still in fStoreOnDisk, this step removes that token and the file's token
	 * for that user is loaded instead.
	 */
	private void recover() {
		BufferedReader reader = null;
		try {
			// First drop the entries previously loaded from disk
			for (UserIdentity UserIdentity : fStoreOnDisk.keySet()) {
				// The super call is needed here, because the overridden removeUser would take the
				// locks again and write a snapshot in the middle of the reload.
				super.removeUser(UserIdentity);
			}
			fStoreOnDisk.clear();

			reader = new BufferedReader(new FileReader(fStoreFile));
			String line;
			// A line that fails to parse is logged and skipped, and the remaining lines still
			// load.
			while ((line = reader.readLine()) != null) {
				try {
					AuthenticationToken token = AuthenticationToken
							.deserializeFromString(line);
					// The super call stores in memory without the locking and snapshot that the
					// override of putCredentials adds.
					super.putCredentials(token);
					fStoreOnDisk.put(token.getUserIdentity(), token);
				} catch (CredentialCreationException e) {
					PackageInfo.LOGGER.log(DistcompLevel.FOUR,
							"Unable to parse token in line"
									+ "\nCause: " + e.getCause());
				}
			}
		} catch (IOException exception) {
			PackageInfo.LOGGER.log(DistcompLevel.FOUR,
					"Unable to read authentication tokens from file: "
							+ fStoreFile + "\nCause: " + exception.getCause());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// There is not enough to do about this
				}
			}
		}
	}

	private void snapshot() {
		BufferedWriter writer = null;

		try {
			// FileWriter truncates the file, so the file ends up holding exactly the tokens in
			// fStoreOnDisk, one per line.
			writer = new BufferedWriter(new FileWriter(fStoreFile));
			for (AuthenticationToken token : fStoreOnDisk.values()) {
				writer.write(token.serializeToString());
				writer.newLine();
			}
		} catch (IOException exception) {
			PackageInfo.LOGGER.log(DistcompLevel.FOUR,
					"Unable to write authentication tokens to file: "
							+ fStoreFile + "\nCause: " + exception.getCause());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// There is not enough to do about this
				}
			}
		}
	}

	private void lockDown() {
		// Locks only when no valid lock is held, and lock() blocks until another process releases
		// the file.
		if (fLock == null || !fLock.isValid()) {
			try {
				fLock = fLockFile.getChannel().lock();
			} catch (IOException exception) {
				// If locking fails, the failure is only logged and the caller goes on without the
				// file lock.
				PackageInfo.LOGGER.log(DistcompLevel.FOUR,
						"Unable to lock file: " + fLockFile + "\nCause: "
								+ exception.getCause());
			}
		}
	}

	private void releaseLock() {
		// Does nothing when no valid lock is held, such as after a failed lockDown.
		if (fLock != null && fLock.isValid()) {
			try {
				fLock.release();
			} catch (IOException e) {
				PackageInfo.LOGGER.log(DistcompLevel.FOUR,
						"Unable to unlock file: " + fLockFile + "\nCause: "
								+ e.getCause());
			}
		}
	}
}
