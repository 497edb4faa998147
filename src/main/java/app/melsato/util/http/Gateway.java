package app.melsato.util.http;

import app.melsato.controller.handler.AbstractHandler;
import co.id.eazy.system.config.SystemConfig;

/**
 * Gateway paths that are not tied to a payment module; each names its key in the url section of
 * conf/app-config.
 */
public enum Gateway {

    REGISTRASI_PATH("registrasi-path");

    private final String mKey;

    Gateway(String key) {
        this.mKey = key;
    }

    public String get() {
        // The value is looked up on every call rather than held in the constant.
        return SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cUrlKey, mKey);
    }
}
