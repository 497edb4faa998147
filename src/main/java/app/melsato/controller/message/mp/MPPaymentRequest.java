package app.melsato.controller.message.mp;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Multi payment payment: the inquiry's fields and trxid plus the amount paid.
 */
public class MPPaymentRequest extends MPInquiryRequest
{
    private BigDecimal amount;

    public MPPaymentRequest(String comand, String modul)
    {
        super(comand, modul);
    }

    public MPPaymentRequest(String comand, String modul, boolean isTogateway)
    {
        super(comand, modul, isTogateway);
    }

    /**
     * Copies biller, the input and trxid so the payment matches its inquiry; the amount is set
     * apart with setAmount.
     */
    public void setInquiryReq(MPInquiryRequest inqReq)
    {
        this.setBiller(inqReq.getBiller());
        this.setInput1(inqReq.getInput1());
        // This replaces the trxid that the direct-mode constructor made, so call it before
        // sending. Without it the payment carries its own random trxid.
        this.setTrxid(inqReq.getTrxid());
    }

    public BigDecimal getAmount()
    {
        return amount;
    }

    public void setAmount(BigDecimal amount)
    {
        this.amount = amount;
    }

    @Override
    public String getMessageStream()
    {
        // toPlainString avoids exponent form, so new BigDecimal("1E+5") is sent as 100000, not
        // 1E+5.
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
