/*
 * Holds a PDAM inquiry's customer id, water company biller code and detail flag, and adds them to
 * BillerRequest's stream and JSON. PdamPaymentRequest copies these with setInqRequest and adds
 * amount, and PdamAdviceRequest sends that payment unchanged.
 */
package app.melsato.controller.message.pdam;

import app.melsato.controller.handler.AbstractHandler;
import app.melsato.controller.message.BillerRequest;

import org.json.JSONObject;

/**
 * PDAM inquiry: the water company's biller code, the customer id and whether the detail is wanted.
 */
public class PdamInquiryRequest extends BillerRequest
{
    private String idpel;
    private String biller;
    /**
     * This is a primitive, so it starts as false and is written in both forms even when it was
     * never set.
     */
    private boolean detail;

    public PdamInquiryRequest(String comand, String modul)
    {
        super(comand, modul);
    }

    public PdamInquiryRequest(String comand, String modul, boolean isTogateway)
    {
        super(comand, modul, isTogateway);
    }

    public String getIdpel()
    {
        return idpel;
    }

    public void setIdpel(String idpel)
    {
        this.idpel = idpel;
    }

    public String getBiller()
    {
        return biller;
    }

    public void setBiller(String biller)
    {
        this.biller = biller;
    }

    public boolean isDetail()
    {
        return detail;
    }

    public void setDetail(boolean detail)
    {
        this.detail = detail;
    }

    @Override
    public String getMessageStream()
    {
        return super.getMessageStream() + param(AbstractHandler.cBillerKey, biller) + param("idpel", idpel)
                + param("detail", detail);
    }

    @Override
    public JSONObject getJsonMessage()
    {
        JSONObject tJson = super.getJsonMessage();
        tJson.put("idpel", idpel);
        // Here biller is keyed by the literal "biller", while the stream uses
        // AbstractHandler.cBillerKey, so a rename must be made in both places.
        tJson.put("biller", biller);
        tJson.put("detail", detail);
        return tJson;
    }
}
