package app.melsato.util.reg;

/**
 * Registry value types, under the names the reg command accepts.
 */
public enum WRType {
    /**
     * Passed by its name as the /t argument of reg add.
     */
    REG_SZ
}
