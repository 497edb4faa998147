/*
 * Deposit balance request message that adds nothing to BillerRequest; both constructors pass
 * command, module and the optional gateway flag to the parent.
 */
package app.melsato.controller.message.deposit;

import app.melsato.controller.message.BillerRequest;

public class DepositGetSaldoRequest extends BillerRequest {
    public DepositGetSaldoRequest(String comand, String modul)
    {
        super(comand, modul);
    }
    
    public DepositGetSaldoRequest(String comand,  String modul, boolean istogateway)
    {
        super(comand, modul, istogateway);
    }
    
}
