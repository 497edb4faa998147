package app.melsato.table;

/**
 * The name of the outlet profile table (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 */
public enum Profile {
    TABLENAME("profile"),
    /**
     * ProfileController looks up the profile map with these exact strings, so changing one changes
     * which entry it finds.
     */
    NAMA("NAMA"),
    ALAMAT("ALAMAT"),
    KOTA("KOTA"),
    TELPON("TELPON"),
    HANDPHONE("HANDPHONE"),
    FAX("FAX"),
    EMAIL("EMAIL");

    private final String mValue;

    private Profile(String value) {
        this.mValue = value;
    }

    public String get() {
        return this.mValue;
    }
}
