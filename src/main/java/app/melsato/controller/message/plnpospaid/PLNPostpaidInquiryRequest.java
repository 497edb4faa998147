/*
 * Holds a PLN postpaid inquiry's customer id and detail flag, and adds them after BillerRequest's
 * fields in both the stream and the JSON. PLNPostPaidPaymentRequest copies both, plus trxid, with
 * setInqReq and appends amount after them.
 */
package app.melsato.controller.message.plnpospaid;

import app.melsato.controller.message.BillerRequest;

import org.json.JSONObject;

/**
 * PLN postpaid (modul PLN) inquiry: the customer id and whether the bill detail is wanted.
 */
public class PLNPostpaidInquiryRequest extends BillerRequest
{
    private String idpel;
    /**
     * This is a primitive, so it defaults to false and is always sent, unlike idpel, which
     * org.json leaves out of the JSON while it is null.
     */
    private boolean detail;

    public PLNPostpaidInquiryRequest(String comand, String modul)
    {
        super(comand, modul);
    }

    public PLNPostpaidInquiryRequest(String comand, String modul, boolean isTogateway)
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
        return super.getMessageStream() + param("idpel", idpel) + param("detail", detail);
    }

    @Override
    public JSONObject getJsonMessage()
    {
        JSONObject tJson = super.getJsonMessage();
        tJson.put("idpel", idpel);
        tJson.put("detail", detail);
        return tJson;
    }
}
