/*
 * Sends a PDAM payment's fields and amount unchanged; only the command and modul given differ.
 */
package app.melsato.controller.message.pdam;

public class PdamAdviceRequest extends PdamPaymentRequest{
     public PdamAdviceRequest(String comand, String modul)
    {
        super(comand, modul);
    }
    public PdamAdviceRequest(String comand, String modul, boolean isTogateway)
    {
        super(comand, modul, isTogateway);
    }
}
