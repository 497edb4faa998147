/*
 * MP advice message that reuses MPPaymentRequest unchanged; the constructors only forward command,
 * module and gateway flag.
 */
package app.melsato.controller.message.mp;

public class MPAdviceRequest extends MPPaymentRequest{
     public MPAdviceRequest(String comand, String modul)
    {
        super(comand, modul);
    }
    public MPAdviceRequest(String comand, String modul, boolean isTogateway)
    {
        super(comand, modul, isTogateway);
    }
}
