/*
 * Pads or cuts a string to a fixed width for receipt text. Each method first truncates the target
 * to length characters, then adds the padding string on the right, the left or both sides until
 * the width is reached. Fields are final, so bind returns a new formatter with another width
 * instead of changing this one.
 */
package app.melsato.util.struk;

public class StringFormarter {
    
    private final int length;
    private final String padding;
    
    
    public StringFormarter(int legth) {
        this.length = legth;
        this.padding = " ";
    }

    public StringFormarter bind(int length){
        return new StringFormarter(length);
    }
    public StringFormarter bind(int length,String padding){
        return new StringFormarter(length, padding);
    }
     
    public StringFormarter(int legth,String padding) {
        this.length = legth;
        this.padding = padding;
    }

    /**
     * Example at width 5: left("Rp") gives "Rp" plus three spaces, and left("Pembayaran") is cut
     * to "Pemba".
     */
    public String left(String target) {
        String value = target;
        
        if (value.length() > this.length)
        {
            value = value.substring(0,this.length);
        }
        
        while (value.length() < length) {
            value+=padding;            	
        }
        
        return value;
    }
    
    
    
    public String right(String target) {
        String value = target;
        
        if (value.length() > this.length)
        {
            value = value.substring(0,this.length);
        }
        
        while (value.length() < length) {
            value=this.padding + value;            	
        }
        
        return value;
    }
    
    public String center(String target) {
    	String value = target;
    	
        if (value.length() > this.length)
        {
            value = value.substring(0,this.length);
        }
        
        // An odd remainder puts its extra pad on the right first, then pads go on both sides:
        // center("abc") at width 8 has remainder 5 and becomes "abc ", then " abc  ", then "  abc
        // ".
        int sisa = this.length - value.length();
        int oP = sisa % 2;
        
        if (oP > 0)
    	{
            value += this.padding;
    	}
    	
        while (value.length() < length)
    	{
            value= this.padding + value+this.padding;
                
    	}
        
        
        
        return value;
    }
    
    public String breakline() {
        return "\n";
    }
    
    /**
     * Centers the given string like center, so it is padded with this formatter's padding, not
     * with the separator itself.
     */
    public String separator(String separator) {
    	 
        return this.center(separator);
    }
    
}
