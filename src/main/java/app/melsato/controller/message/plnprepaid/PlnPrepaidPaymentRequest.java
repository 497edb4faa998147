/*
 * Prepaid electricity payment message built from an inquiry. setInquiryReq copies MSN, nominal and
 * trxid from the inquiry and sets the price, and getJsonMessage adds those four values to the
 * parent's JSON.
 */
package app.melsato.controller.message.plnprepaid;

import java.math.BigDecimal;

import org.json.JSONObject;

public class PlnPrepaidPaymentRequest extends PlnPrepaidInquiryRequest{
    
    /**
     * harga stays null until a setter runs. org.json's put removes a key given a null value, so no
     * harga would be sent.
     */
    BigDecimal harga;

    public PlnPrepaidPaymentRequest(String comand, String modul)
    {
        super(comand, modul);
    }
    
    public PlnPrepaidPaymentRequest(String comand, String modul, boolean isToGateway)
    {
        super(comand, modul, isToGateway);
    }
   
    
    /**
     * Without a price argument, harga is set to BigDecimal.ZERO.
     */
    public void setInquiryReq(PlnPrepaidInquiryRequest inqReq)
    {
        this.setMSN(inqReq.getMSN());
        this.setNominal(inqReq.getNominal());
        this.setTrxid(inqReq.getTrxid());
        this.setHarga(BigDecimal.ZERO);
    }
    
    public void setInquiryReq(PlnPrepaidInquiryRequest inqReq, BigDecimal harga)
    {
        
        this.setMSN(inqReq.getMSN());
        this.setNominal(inqReq.getNominal());
        this.setTrxid(inqReq.getTrxid());
        this.setHarga(harga);
    }

    public BigDecimal getHarga()
    {
        return harga;
    }

    public void setHarga(BigDecimal harga)
    {
        this.harga = harga;
    }

    @Override
    public JSONObject getJsonMessage()
    {
       JSONObject tJson = super.getJsonMessage();
       tJson.put("MSN", this.getMSN());
       tJson.put("nominal", this.getNominal());
       tJson.put("trxid", this.getTrxid());
       tJson.put("harga", this.getHarga());
       return tJson;
    }


}
