package app.melsato.util.reg;

/**
 * Registry value names; each constant is stored under its own name.
 */
public enum WRValue {
    /**
     * Renaming a constant changes the value name that is read and written.
     */
    RegEZ,
    RegVal,
    RegTime,
    RegLcn,
    SNKey
}
