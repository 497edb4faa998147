/*
 * Holds a PLN prepaid inquiry's meter number and denomination and adds them after BillerRequest's
 * fields, both in the stream and as JSON.
 */
package app.melsato.controller.message.plnprepaid;

import app.melsato.controller.message.BillerRequest;

import org.json.JSONObject;

/**
 * PLN prepaid (modul PRE) inquiry: the meter number (or customer id) and the denomination.
 */
public class PlnPrepaidInquiryRequest extends BillerRequest
{
    private String MSN;
    /**
     * Because it is a String, the JSON carries the denomination as text, unlike the payment
     * requests' BigDecimal amount.
     */
    private String nominal;

    public PlnPrepaidInquiryRequest(String comand, String modul)
    {
        super(comand, modul);
    }

    public PlnPrepaidInquiryRequest(String comand, String modul, boolean isToGateway)
    {
        super(comand, modul, isToGateway);
    }

    public String getMSN()
    {
        return MSN;
    }

    public void setMSN(String MSN)
    {
        this.MSN = MSN;
    }

    public String getNominal()
    {
        return nominal;
    }

    public void setNominal(String nominal)
    {
        this.nominal = nominal;
    }

    @Override
    public String getMessageStream()
    {
        return super.getMessageStream() + param("msn", MSN) + param("nominal", nominal);
    }

    @Override
    public JSONObject getJsonMessage()
    {
        JSONObject tJson = super.getJsonMessage();
        // The JSON key is "MSN" while the stream's key is "msn"; each method spells its own, so
        // changing one leaves the other as it is.
        tJson.put("MSN", MSN);
        tJson.put("nominal", nominal);
        return tJson;
    }
}
