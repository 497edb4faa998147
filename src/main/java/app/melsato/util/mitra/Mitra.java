package app.melsato.util.mitra;

import app.melsato.controller.handler.AbstractHandler;
import co.id.eazy.system.config.SystemConfig;

/**
 * The partner's credentials, read from the message section of conf/app-config on every call.
 * MITRAKEY is the plain key; MITRAID is the partner id encrypted with that key.
 */
public enum Mitra {

    MITRAID(AbstractHandler.cMitraIDKey),
    MITRAKEY(AbstractHandler.cMitraKeyKey);

    private final String mKey;

    Mitra(String key) {
        this.mKey = key;
    }

    public String value() {
        // Looked up on every call; both keys sit in the section named by
        // AbstractHandler.cMessageKey.
        return SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cMessageKey, mKey);
    }
}
