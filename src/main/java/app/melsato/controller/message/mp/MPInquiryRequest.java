/*
 * Holds a multi payment inquiry's biller code and customer input, and adds them after
 * BillerRequest's own fields in both the stream and the JSON form. MPPaymentRequest extends it,
 * copies these fields with setInquiryReq and appends amount after them.
 */
package app.melsato.controller.message.mp;

import app.melsato.controller.handler.AbstractHandler;
import app.melsato.controller.message.BillerRequest;

import org.json.JSONObject;

/**
 * Multi payment (modul GP) inquiry: the biller code, for example BPJS, and the customer input.
 */
public class MPInquiryRequest extends BillerRequest
{
    private String biller;
    private String input1;

    public MPInquiryRequest(String comand, String modul)
    {
        super(comand, modul);
    }

    public MPInquiryRequest(String comand, String modul, boolean isTogateway)
    {
        super(comand, modul, isTogateway);
    }

    public String getBiller()
    {
        return biller;
    }

    public void setBiller(String biller)
    {
        this.biller = biller;
    }

    public String getInput1()
    {
        return input1;
    }

    public void setInput1(String input1)
    {
        this.input1 = input1;
    }

    @Override
    public String getMessageStream()
    {
        // biller is written before input1, and MPPaymentRequest appends amount after both, so the
        // order of these calls sets the order of the fields in the stream.
        return super.getMessageStream() + param(AbstractHandler.cBillerKey, biller)
                + param(AbstractHandler.cInput1Key, input1);
    }

    @Override
    public JSONObject getJsonMessage()
    {
        JSONObject tJson = super.getJsonMessage();
        // The JSON keys are the same AbstractHandler constants the stream uses; org.json leaves
        // out a field that is still null.
        tJson.put(AbstractHandler.cBillerKey, biller);
        tJson.put(AbstractHandler.cInput1Key, input1);
        return tJson;
    }
}
