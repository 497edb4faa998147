package app.melsato.controller.message.mp;

import app.melsato.controller.handler.AbstractHandler;
import app.melsato.controller.message.BillerRequest;

import org.json.JSONObject;

/**
 * Multi payment (modul GP) inquiry: the biller code, for example BPJS, and up to three customer
 * inputs.
 */
public class MPInquiryRequest extends BillerRequest
{
    private String biller;
    private String input1;
    private String input2;
    private String input3;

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

    public String getInput2()
    {
        return input2;
    }

    public void setInput2(String input2)
    {
        this.input2 = input2;
    }

    public String getInput3()
    {
        return input3;
    }

    public void setInput3(String input3)
    {
        this.input3 = input3;
    }

    @Override
    public String getMessageStream()
    {
        return super.getMessageStream() + param(AbstractHandler.cBillerKey, biller)
                + param(AbstractHandler.cInput1Key, input1) + param(AbstractHandler.cInput2Key, input2)
                + param(AbstractHandler.cInput3Key, input3);
    }

    /**
     * input2 and input3 are left out while unset.
     */
    @Override
    public JSONObject getJsonMessage()
    {
        JSONObject tJson = super.getJsonMessage();
        tJson.put(AbstractHandler.cBillerKey, biller);
        tJson.put(AbstractHandler.cInput1Key, input1);
        tJson.put(AbstractHandler.cInput2Key, input2);
        tJson.put(AbstractHandler.cInput3Key, input3);
        return tJson;
    }
}
