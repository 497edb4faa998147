/*
 * Maps each multi-payment biller constant to the classpath path of its FXML view.
 */
package app.melsato.common.mp;

public enum MPBiller {
    BPJS("/app/melsato/fxml/mp/BPJS.fxml");
    
    private final String mPath;
    
    private MPBiller(String url){
        this.mPath = url;
    }
    
    public String get(){
        return this.mPath;
    }
}
