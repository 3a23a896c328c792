package com.raltaren.core.business;

import com.raltaren.core.service.NetServices;

/**
 * Holds the app's shared services.
 */
public enum BuManagement {

    Instance;

    private final NetServices netService = new NetServices();

    /**
     * Gets the network service.
     *
     * @return the network service
     */
    public NetServices getNetService() {
        return netService;
    }
}
