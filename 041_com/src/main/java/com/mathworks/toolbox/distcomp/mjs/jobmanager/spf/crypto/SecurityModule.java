package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.DatabaseDigestAlgorithm;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo;
import com.mathworks.toolbox.distcomp.util.security.Decryptor;
import com.mathworks.toolbox.distcomp.util.security.EncryptionAlgorithm;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

/**
 * <p>
 * Entry point to the cryptographic functionality of a SPF instance.
 * </p>
 */
public final class SecurityModule {

	private final SecurityConfig fSecurityConfig;
	private final SessionStore fSessionStore;
	private final SessionFactory fSessionFactory;

	/**
	 *
	 * Constructs a {@link SecurityModule} object.
	 * 
	 * @param pSecurityConfig
	 *            an encapsulation of all ciphers supported by and related
	 *            configuration data of the SPF server.
	 */
	public SecurityModule(final SecurityConfig pSecurityConfig) {
		fSecurityConfig = pSecurityConfig;
		fSessionStore = new SessionStore(pSecurityConfig.getSessionLifetimeMinutes());
		fSessionFactory = new SPFSessionFactory(pSecurityConfig.getSecurityDir());
	}

	/**
	 *
	 * Creates a server and client linked session with the given configuration of the client.
	 *
	 * @param pClientSecurityConfig
	 *            an encapsulation of all ciphers supported by the SPF client.
	 * @return the {@link ServerSecurityConfig} containing the chosen (may be a
	 *         combination) algorithm and its serialized encryption key.
	 * @throws CryptoException
	 */
	public ServerSecurityConfig createSession(final ClientSecurityConfig pClientSecurityConfig) throws CryptoException {
		// choose digest algorithm
		List<DatabaseDigestAlgorithm> chosenDigestAlgorithmChain = chooseDigestAlgorithmChain(pClientSecurityConfig);

		// choose encryption algorithm
		EncryptionAlgorithm chosenEncryptionAlgorithm = chooseEncryptionAlgorithm(pClientSecurityConfig);
		// Throws IllegalArgumentException if the chosen algorithm has no factory.
		Session session = fSessionFactory.createSession(chosenEncryptionAlgorithm);
		// The session is stored before the client learns its ID, so later decrypt calls can find
		// it.
		fSessionStore.addSession(session);

		// The returned key bytes are the AES key for AES sessions and the RSA public key for RSA
		// sessions.
		return new ServerSecurityConfig(chosenDigestAlgorithmChain, chosenEncryptionAlgorithm, session.getEncryptorKeyBytes(),
				session.getSessionID());
	}

	/**
	 * Closes the Session with given ID
	 *
	 * @param pSessionID
	 *            the ID of the session to be closed
	 */
	public void closeSession(final UUID pSessionID) {
		fSessionStore.removeSession(pSessionID);
	}

	/**
	 * The chain is the longest prefix of the server list that the client supports. With server [X,
	 * Y, Z] and client {X, Z}, the chain is [X].
	 */
	private List<DatabaseDigestAlgorithm> chooseDigestAlgorithmChain(ClientSecurityConfig pClientSecurityConfig)
			throws CryptoException {
		final Set<DatabaseDigestAlgorithm> supportedClientDigestAlgorithms = pClientSecurityConfig.getSupportedDigestAlgorithms();
		List<DatabaseDigestAlgorithm> chosenDigestAlgorithmChain = new ArrayList<DatabaseDigestAlgorithm>();
		for (DatabaseDigestAlgorithm databaseDigestAlgorithm : fSecurityConfig.getSupportedDigestAlgorithms()) {
			if (!supportedClientDigestAlgorithms.contains(databaseDigestAlgorithm)) {
				// Stops at the first gap, so an algorithm later in the list is never used if an
				// earlier one is unsupported.
				break;
			} else {
				PackageInfo.LOGGER.log(Level.CONFIG, "Appending digest algorithm: " + databaseDigestAlgorithm.name());
				chosenDigestAlgorithmChain.add(databaseDigestAlgorithm);
			}
		}

		// Empty when the client lacks the server's first choice, even if it supports later
		// entries.
		if (chosenDigestAlgorithmChain.isEmpty()) {
			PackageInfo.LOGGER.log(Level.SEVERE, "No compatible digest algorithm found");
			throw new NoCompatibleDigestAlgorithmException();
		}
		
		return chosenDigestAlgorithmChain;
	}

	/**
	 * The server's order decides the choice. The client's set only filters it, so its own order
	 * has no effect.
	 */
	private EncryptionAlgorithm chooseEncryptionAlgorithm(ClientSecurityConfig pClientSecurityConfig)
			throws CryptoException {
		final Set<EncryptionAlgorithm> supportedClientEncryptionAlgorithms = pClientSecurityConfig.getSupportedEncryptionAlgorithms();
		for (EncryptionAlgorithm encryptionAlgorithm : fSecurityConfig.getSupportedEncryptionAlgorithms()) {
			if (supportedClientEncryptionAlgorithms.contains(encryptionAlgorithm)) {
				PackageInfo.LOGGER.log(Level.CONFIG, "Selecting encryption algorithm: " + encryptionAlgorithm.name());
				return encryptionAlgorithm;
			}
		}

		PackageInfo.LOGGER.log(Level.SEVERE, "No compatible encryption algorithm found");
		throw new NoCompatibleEncryptionAlgorithmException();
	}

        /**
         *
         * Decrypts the given data using the Session with given ID and the given salt bytes.
         *
         * @param pEncryptedData
         *            encrypted data to be decrypted
         * @param pSaltBytes
         *            serialized salt bytes
         * @param pSessionID
         *            ID of the session to be used for decryption
         * @return decrypted data
         * @throws CryptoException
         */
	public byte[] decrypt(final byte[] pEncryptedData, final byte[] pSaltBytes, final UUID pSessionID)
			throws CryptoException {
		Session session = fSessionStore.getSession(pSessionID);
		Decryptor decryptor = session.createDecryptor(pSaltBytes);
		// The decryptor is destroyed even when decrypt throws.
		try {
			return decryptor.decrypt(pEncryptedData);
		} finally {
			decryptor.destroy();
		}
	}

	/**
	 * <p>
	 * Releases resources held by this {@link SecurityModule}.
	 * </p>
	 */
	public void destroy() {
		// Only the session store is cleared; the config and the factory are left as they are.
		fSessionStore.clear();
	}

	/**
	 * Exception to indicate that no compatible digest algorithm was found.
	 *
	 */
	private static final class NoCompatibleDigestAlgorithmException extends CryptoException {

		private static final long serialVersionUID = 1L;

		/**
		 * Both message methods return the same message ID.
		 */
		@Override
		protected BaseMsgID getFilledMessage() {
			return new mjs.NoCompatibleDigestAlgorithm();
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return new mjs.NoCompatibleDigestAlgorithm();
		}

	}

	/**
	 * Exception to indicate that no compatible encryption algorithm was found.
	 *
	 */
	private static final class NoCompatibleEncryptionAlgorithmException extends CryptoException {

		private static final long serialVersionUID = 1L;

		@Override
		protected BaseMsgID getFilledMessage() {
			return new mjs.NoCompatibleEncryptionAlgorithm();
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return new mjs.NoCompatibleEncryptionAlgorithm();
		}

	}

}
