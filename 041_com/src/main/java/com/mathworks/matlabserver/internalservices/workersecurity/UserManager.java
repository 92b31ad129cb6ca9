/*
 * Declares the per-user state a worker keeps: home directory, entitled products, client-type
 * properties and the products a given client type supports.
 */
package com.mathworks.matlabserver.internalservices.workersecurity;

import com.mathworks.matlabserver.internalservices.entitledproducts.EntitledProductsDO;

import java.util.Map;

/**
 * Manages information related to the user.
 */
public interface UserManager {
    /**
     * The fully qualified interface name, used as the registry key when this service is fetched.
     */
    String SERVICE_ID = UserManager.class.getName();

    void setUserHomeDir(String userHomeDir);

    String getUserHomeDir();

    EntitledProductsDO getEntitledProducts();

    void setEntitledProducts(EntitledProductsDO entitledProductsDO);

    void setClientTypeProperties(Map<String, String> clientTypeProperties);    
    
    Map<String, String> getClientTypeProperties();

    String[] getSupportedProducts(String clientType);
    
}
