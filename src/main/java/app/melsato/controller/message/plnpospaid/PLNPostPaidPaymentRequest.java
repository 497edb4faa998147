package app.melsato.controller.message.plnpospaid;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * PLN postpaid payment: the inquiry's fields and trxid plus the amount paid.
 */
public class PLNPostPaidPaymentRequest extends PLNPostpaidInquiryRequest
{
    private BigDecimal amount;

    public PLNPostPaidPaymentRequest(String comand, String modul)
    {
        super(comand, modul);
    }

    public PLNPostPaidPaymentRequest(String comand, String modul, boolean isTogateway)
    {
        super(comand, modul, isTogateway);
    }

    /**
     * Copies idpel, detail and trxid so the payment matches its inquiry.
     */
    public void setInqReq(PLNPostpaidInquiryRequest inqReq)
    {
        // Unlike the PDAM version, amount is not set here. Call setAmount separately, or it keeps
        // its earlier value, which starts as null.
        this.setIdpel(inqReq.getIdpel());
        this.setDetail(inqReq.isDetail());
        this.setTrxid(inqReq.getTrxid());
    }

    public void setAmount(BigDecimal amount)
    {
        this.amount = amount;
    }

    @Override
    public String getMessageStream()
    {
        // toPlainString keeps amounts out of exponent form, so 1E+6 is sent as 1000000. A null
        // amount reaches param as null.
        return super.getMessageStream() + param("amount", (amount == null) ? null : amount.toPlainString());
    }

    /**
     * amount goes in as a number; when it was never set, org.json leaves the key out.
     */
    @Override
    public JSONObject getJsonMessage()
    {
        JSONObject tJson = super.getJsonMessage();
        tJson.put("amount", amount);
        return tJson;
    }
}
