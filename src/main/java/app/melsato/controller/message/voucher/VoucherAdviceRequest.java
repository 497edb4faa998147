/*
 * Voucher advice message that reuses VoucherPaymentRequest unchanged; the constructors only
 * forward command, module and gateway flag.
 */
package app.melsato.controller.message.voucher;

public class VoucherAdviceRequest extends VoucherPaymentRequest{
     public VoucherAdviceRequest(String comand, String modul)
    {
        super(comand, modul);
    }
    public VoucherAdviceRequest(String comand, String modul, boolean isTogateway)
    {
        super(comand, modul, isTogateway);
    }
}
