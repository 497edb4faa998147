/*
 * Finds a biller's FXML path by matching the key case-insensitively against MPBiller constant
 * names, returning null when nothing matches.
 */
package app.melsato.common.mp;

public class MPProduct {
    public static String getBiller(String key){
        for (MPBiller biller : MPBiller.values()) {
            if  (key.equalsIgnoreCase(biller.name() )){
                return biller.get();
            }
        }
        return null;        
    }
}
