/*
 * Voucher payment message filled from an inquiry. setInqRequest copies tujuan, voucherId and trxid
 * and sets the price, and getJsonMessage appends them to the parent's JSON.
 */
package app.melsato.controller.message.voucher;

import java.math.BigDecimal;

import org.json.JSONObject;

public class VoucherPaymentRequest extends VoucherInquiryRequest
{
    /**
     * Null until setInqRequest or setHarga runs. getJsonMessage calls toPlainString on it, so it
     * must be set first.
     */
    private BigDecimal harga;
    
    public VoucherPaymentRequest(String comand, String modul)
    {
        super(comand, modul);
    }
    
    public VoucherPaymentRequest(String comand, String modul, boolean isTogateway)
    {
        super(comand, modul, isTogateway);
    }
    
    public void setInqRequest(VoucherInquiryRequest inqReq)
    {
        this.setTujuan(inqReq.getTujuan());
        this.setVoucherId(inqReq.getVoucherId());
        this.setTrxid(inqReq.getTrxid());
        // The one-argument variant records a zero price.
        this.harga = BigDecimal.ZERO;
        
    }
    public void setInqRequest(VoucherInquiryRequest inqReq, BigDecimal harga)
    {
        this.setTujuan(inqReq.getTujuan());
        this.setVoucherId(inqReq.getVoucherId());
        this.setTrxid(inqReq.getTrxid());
        this.harga =harga;
        
    }

    @Override
    public String getMessageStream()
    {
        return super.getMessageStream();
    }

    @Override
    public JSONObject getJsonMessage()
    {
        // The parent's fields are built first, so these four keys replace any keys of the same
        // name.
        JSONObject tJson = super.getJsonMessage(); 
        tJson.put("tujuan", this.getTujuan());
        tJson.put("voucherId", this.getVoucherId());
        tJson.put("trxid", this.getTrxid());
        // toPlainString avoids exponent form, so a price of 1E+4 is sent as "10000".
        tJson.put("harga", this.getHarga().toPlainString());
        return tJson;
    }

    public BigDecimal getHarga()
    {
        return harga;
    }

    public void setHarga(BigDecimal harga)
    {
        this.harga = harga;
    }

   
    
}
