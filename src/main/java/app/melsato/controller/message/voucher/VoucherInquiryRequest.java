/*
 * Holds a voucher inquiry's destination number and product code and adds them after
 * BillerRequest's fields, both in the stream and as JSON.
 */
package app.melsato.controller.message.voucher;

import app.melsato.controller.message.BillerRequest;

import org.json.JSONObject;

/**
 * Voucher (modul ISI) inquiry: the destination number and the product code.
 */
public class VoucherInquiryRequest extends BillerRequest
{
    private String tujuan;
    private String voucherId;

    public VoucherInquiryRequest(String comand, String modul)
    {
        super(comand, modul);
    }

    public VoucherInquiryRequest(String comand, String modul, boolean isTogateway)
    {
        super(comand, modul, isTogateway);
    }

    public String getTujuan()
    {
        return tujuan;
    }

    public void setTujuan(String tujuan)
    {
        this.tujuan = tujuan;
    }

    public String getVoucherId()
    {
        return voucherId;
    }

    public void setVoucherId(String voucherId)
    {
        this.voucherId = voucherId;
    }

    @Override
    public String getMessageStream()
    {
        return super.getMessageStream() + param("tujuan", tujuan) + param("voucherid", voucherId);
    }

    @Override
    public JSONObject getJsonMessage()
    {
        // org.json leaves out fields that are still null, so an inquiry built without the setters
        // sends only BillerRequest's keys.
        JSONObject tJson = super.getJsonMessage();
        tJson.put("tujuan", tujuan);
        // The JSON key is "voucherId" but the stream's key is "voucherid"; the two spellings are
        // kept apart, so changing one leaves the other unchanged.
        tJson.put("voucherId", voucherId);
        return tJson;
    }
}
