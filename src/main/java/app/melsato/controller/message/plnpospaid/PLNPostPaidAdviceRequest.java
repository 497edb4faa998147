/*
 * Postpaid electricity advice message that reuses PLNPostPaidPaymentRequest unchanged; the
 * constructors only forward command, module and gateway flag.
 */
package app.melsato.controller.message.plnpospaid;

public class PLNPostPaidAdviceRequest extends PLNPostPaidPaymentRequest{
     public PLNPostPaidAdviceRequest(String comand, String modul)
    {
        super(comand, modul);
    }
    public PLNPostPaidAdviceRequest(String comand,String modul, boolean isTogateway)
    {
        super(comand, modul, isTogateway);
    }
}
