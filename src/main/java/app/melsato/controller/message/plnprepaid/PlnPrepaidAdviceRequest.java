/*
 * Prepaid electricity advice message that reuses PlnPrepaidPaymentRequest unchanged; the
 * constructors only forward command, module and gateway flag.
 */
package app.melsato.controller.message.plnprepaid;

public class PlnPrepaidAdviceRequest extends PlnPrepaidPaymentRequest{
     public PlnPrepaidAdviceRequest(String comand, String modul)
    {
        super(comand, modul);
    }
    public PlnPrepaidAdviceRequest(String comand, String modul, boolean isTogateway)
    {
        super(comand, modul, isTogateway);
    }
}
