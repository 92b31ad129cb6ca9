package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Factory for {@link AutomatedCredentialConsumer}s that answer requests with predefined
 * passwords and a predefined default user. A typical use looks like this.
 * 
 * AutomatedConsumerFactory fac = new AutomatedConsumerFactory(); fac.put("alice", "secret1".toCharArray());
 * fac.put("bob", "secret2".toCharArray()); sched.setCredentialConsumerFactory(fac);
 */
public class AutomatedConsumerFactory extends CredentialConsumerFactory {
    private static final boolean DEFAULT_INTERACTIVE = true;
    private static final int DEFAULT_NUM_ATTEMPTS = 1;

    /** What to return when a password is wanted. */
    private Map<UserIdentity, Erasable> fPasswordMap = new HashMap<UserIdentity, Erasable>();
    private Map<UserIdentity, Erasable> fChangePasswordMap = new HashMap<UserIdentity, Erasable>();

    /** The username to use when a user identity is prompted for. */
    private UserIdentity fDefaultUserIdentity = null;

    /** If passwords are being remembered */
    private RememberChoice fRememberChoice = RememberChoice.ALWAYS;

    /** If a fallback to interactive consumers is used */
    private boolean fInteractive = DEFAULT_INTERACTIVE;

    @Override
    public AutomatedConsumerFactory copy() {
        AutomatedConsumerFactory factory = new AutomatedConsumerFactory();
        // The maps are new, but the Erasable values in them are shared with this factory.
        factory.fPasswordMap = new HashMap<UserIdentity, Erasable>(fPasswordMap);
        factory.fChangePasswordMap = new HashMap<UserIdentity, Erasable>(fChangePasswordMap);
        factory.fDefaultUserIdentity = fDefaultUserIdentity;
        factory.fRememberChoice = fRememberChoice;
        factory.fInteractive = fInteractive;
        return factory;
    }

    @Override
    public AutomatedCredentialConsumer create(CredentialConsumerConfig config) {
        // The live maps are passed, not copies, so later put and putNew calls are seen by
        // consumers already created.
        return new AutomatedCredentialConsumer(config, fPasswordMap, fChangePasswordMap,
                fDefaultUserIdentity, fRememberChoice);
    }

    public void setRememberChoice(RememberChoice rememberChoice) {
        fRememberChoice = rememberChoice;
    }

    public int getMaxNumAttempts() {
        // Not interactive gives 0 attempts; interactive gives DEFAULT_NUM_ATTEMPTS, which is 1.
        return !fInteractive ? 0 : DEFAULT_NUM_ATTEMPTS;
    }

    @Override
    public boolean getGraphical() {
        return false;
    }

    @Override
    public void setGraphical(boolean graphical) {}

    @Override
    public boolean isInteractive() {
        return fInteractive;
    }

    @Override
    public void setInteractive(boolean interactive) {
        fInteractive = interactive;
    }

    /**
     * Returns the password currently stored for this username. Throws if no password has been
     * inserted.
     * 
     * @param name the identity.
     * @return the password.
     */
    public String get(String name) {
        // When no password is stored for the name, get returns null and this throws
        // NullPointerException.
        return new String(fPasswordMap.get(new UserIdentity(name)).toCharArray());
    }
    
    /**
     * Adds or changes the password at a given username. After this method is called, the consumer
     * will log in with this password.
     * 
     * @param name the identity.
     * @param newPassword the new password, which may be null.
     */
    public void put(String name, char[] newPassword) {
        UserIdentity identity = new UserIdentity(name);
        // A null password is stored as an empty Erasable, so the name still counts as present and
        // consumers answer with an empty password.
        Erasable erasable = (null == newPassword) ? new Erasable() : new Erasable(newPassword);
        fPasswordMap.put(identity, erasable);
    }
    
    /**
     * Adds or changes the password used for the given username when a password change is
     * prompted for.
     * 
     * @param name the identity.
     * @param newPassword the new password, which may be null.
     */
    public void putNew(String name, char[] newPassword) {
        UserIdentity identity = new UserIdentity(name);
        Erasable erasable = (null == newPassword) ? new Erasable() : new Erasable(newPassword);
        fChangePasswordMap.put(identity, erasable);
    }
    
    /**
     * Removes the item with the given username. The password entry is completely eliminated. If no
     * item is present, an exception is thrown.
     * 
     * @param name the identity.
     * @return the old password.
     */
    public String remove(String name) {
        // When no entry exists, remove returns null and this throws NullPointerException.
        return new String(fPasswordMap.remove(new UserIdentity(name)).toCharArray());
    }

    /**
     * Sets the default username to use when a user identity is prompted for.
     * 
     * @param name the new default username.
     */
    public void setDefaultUser(String name) {
        fDefaultUserIdentity = new UserIdentity(name);
    }

    /**
     * Returns a newline separated list of all items in the password table, each formatted like
     * "username: password". If there are no items in the table, an empty string "" is returned.
     */
    public String toString() {
        StringBuilder out = new StringBuilder();
        // Lines follow HashMap iteration order, which is not stable between maps. Each line shows
        // the stored password.
        for (UserIdentity username : fPasswordMap.keySet()) {
            out.append(username);
            out.append(": ");
            out.append(erasableToString(fPasswordMap.get(username)));
            out.append("\n");
        }
        return out.toString();
    }

    /**
     * Turns an erasable to a string without erasing it.
     */
    private String erasableToString(Erasable chars) {
        return ByteBuffer.wrap(chars.get()).asCharBuffer().toString();
    }
}
