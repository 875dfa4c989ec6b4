/*
 * Records a join flag together with a provider name as a PRO_NAME event stamped with the current
 * time. createParams adds them to the base map as join ("true" or "false") and provider.
 */
package com.evtato.android.support.metrica.model;

import java.util.Map;

public class JoinerEvent extends MEvent {

    private boolean join = false;
    private String provider = "";

    public JoinerEvent(boolean join, String provider) {
        super(Type.PRO_NAME.name(), System.currentTimeMillis());
        this.join = join;
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    @Override
    public String getQuery() {
        return "metric=PRO_NAME&value=1";
    }

    @Override
    public Map<String, String> createParams() {
        Map<String, String> params = super.createParams();
        params.put("join", String.valueOf(join));
        params.put("provider", provider);
        return params;
    }
}
