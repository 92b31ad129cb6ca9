package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.AddressList;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.CanonicalHostname;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Hostname;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.net.InetAddress;
import java.util.Collection;

/**
 * A test that checks that the address the hostname resolves to can be found
 * within an AddressList.
 */
public class ResolveIPToHostnameTest extends Test<ResolveIPToHostnameResult> 
implements AddressList.Consumer, CanonicalHostname.Consumer, Hostname.Consumer {
	
    /**
     * Instantiate an ResolveIPToHostname test that produces success when an 
     * address in addressList has the same IP address as that 
     * returned by the OS when its API is asked to resolve that hostname.
     * 
     * @param executingNode the executing node
     * @param receivingNode the receiving node
     * @param category the category
     */
    public ResolveIPToHostnameTest(final Node executingNode, final Node receivingNode, 
            final TestCategory category) {
        // The base constructor calls getDescription before this class's fields are initialised, so
        // getDescription must not read them; here it returns a constant.
        super(executingNode, receivingNode, category);
    }
    
    
    /** @see Test#createRunnableTest() */
    @Override
    public RunnableTest createRunnableTest() throws UnsetAttributeException {
        // The setters reject null, so a null here means that dependency's setter was never called.
        if (fAddressList == null)
            throw new UnsetAttributeException("fAddressList was still null");
        if (fCanonicalHostname == null)
            throw new UnsetAttributeException("fCanonicalHostname was still null");
        if (fHostname == null)
            throw new UnsetAttributeException("fHostname was still null");
		// The three values are passed by reference. The runnable test carries them to the
		// executing node, so they must be serialisable.
		return new ResolveIPToHostname(fAddressList, fCanonicalHostname, fHostname);
        
    }
    
    
    /** @see Test#getDescription() */
    @Override
    public String getDescription() {
        return new String("ResolveIPToHostname Test");
    }

    
    /**
     * Filled by the dependency setters below. All three must be non-null before createRunnableTest
     * is called.
     */
    private Collection<InetAddress> fAddressList = null;
    private String fCanonicalHostname = null;
    private String fHostname = null;
    
    
    /**
     * Set the addresslist dependency.
     * 
     * @param addressList the addressList that this depends on
     * @throws IllegalArgumentException
     */
    public void setAddressList(final Collection<InetAddress> addressList) throws IllegalArgumentException {
        // Null is refused here, so the null checks in createRunnableTest only catch setters that
        // were never called.
        if (addressList == null)
            throw getIllegalArgumentException(this, "AddressList was null.");
        fAddressList = addressList;
    }

    /**
     * Set the canonical hostname dependency.
     * 
     * @param canonicalHostname the canonical hostname dependency to set
     * @throws IllegalArgumentException
     */
    public void setCanonicalHostname(final String canonicalHostname) 
    throws IllegalArgumentException {
        if (canonicalHostname == null)
            throw getIllegalArgumentException(this, "CanonicalHostname was null.");
        fCanonicalHostname = canonicalHostname;
    }

    
    /**
     * Set the hostname.
     * 
     * @param hostname the hostname dependency to set
     * @throws IllegalArgumentException
     */
    public void setHostname(final String hostname) throws IllegalArgumentException {
    	if (hostname == null)
    		throw getIllegalArgumentException(this, "Hostname was null.");
    	
    	fHostname = hostname;
    }


	/** does nothing, but is required to implement {@link TestCompletionObserver}. */
	@Override
	public void onTestComplete(ResolveIPToHostnameResult result) {
		// intentionally left blank
	}
}
