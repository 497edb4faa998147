package app.melsato.controller.message.pdam;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * PDAM payment: the inquiry's fields and trxid plus the amount paid.
 */
public class PdamPaymentRequest extends PdamInquiryRequest
{
    private BigDecimal amount;

    public PdamPaymentRequest(String comand, String modul)
    {
        super(comand, modul);
    }

    public PdamPaymentRequest(String comand, String modul, boolean isTogateway)
    {
        super(comand, modul, isTogateway);
    }

    /**
     * Copies idpel, biller, detail and trxid so the payment matches its inquiry; amount becomes
     * zero.
     */
    public void setInqRequest(PdamInquiryRequest inqReq)
    {
        setInqRequest(inqReq, BigDecimal.ZERO);
    }

    /**
     * Same copy as the one-argument form, but with the given amount. A null amount is stored as is
     * and is later left out of the JSON.
     */
    public void setInqRequest(PdamInquiryRequest inqReq, BigDecimal amount)
    {
        this.setIdpel(inqReq.getIdpel());
        this.setBiller(inqReq.getBiller());
        this.setDetail(inqReq.isDetail());
        // The payment carries the inquiry's trxid, so both messages refer to the same transaction.
        this.setTrxid(inqReq.getTrxid());
        this.amount = amount;
    }

    public void setAmount(BigDecimal amount)
    {
        this.amount = amount;
    }

    @Override
    public String getMessageStream()
    {
        // toPlainString avoids exponent notation, so 1E+5 is sent as 100000. A null amount reaches
        // param as null.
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
