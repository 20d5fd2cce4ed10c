package ad.sdk;

import ad.sdk.api.AdApi;
import ad.sdk.impl.AdApiImpl;

/**
 * Every call returns the same process-wide instance, so state set by init is shared.
 */
public final class AdManager {
    /**
     * Get ad service
     *
     * @return ad service
     */
    public static AdApi getApi() {
        return AdApiImpl.getInstance();
    }
}
