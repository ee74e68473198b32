/*
 * Lets a ServiceRoute be injected into an implementing object and read back from it.
 */
package com.talvivex.solar.api;

import com.talvivex.solar.impl.ServiceRoute;

public interface ServiceRouteAware {
    public void setServiceRoute(ServiceRoute aServiceRoute);

    public ServiceRoute getServiceRoute();
}
