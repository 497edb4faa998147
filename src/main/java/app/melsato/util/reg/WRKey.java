package app.melsato.util.reg;

/**
 * Registry root keys, under the short names the reg command accepts.
 */
public enum WRKey {
    /**
     * The name is put in front of the key path, for example HKCU\path.
     */
    HKCU
}
