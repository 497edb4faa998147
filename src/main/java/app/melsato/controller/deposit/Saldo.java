/*
 * Reads the deposit balance and shows it in the main controller's balance label. run checks the
 * app-config gateway flag and sends a GET to the configured getsaldo-path through
 * BillerJSONMessageHandler. It then passes the balance, formatted as "Rp. " plus formatRupiah, to
 * the JavaFX thread.
 */
package app.melsato.controller.deposit;

import app.melsato.controller.General;
import app.melsato.controller.handler.AbstractHandler;
import app.melsato.controller.handler.BillerJSONMessageHandler;

import co.id.eazy.system.config.SystemConfig;

import java.io.IOException;

import javafx.application.Platform;
import javafx.event.ActionEvent;

import org.json.JSONObject;

public class Saldo extends General
{

    @Override
    public void initializeState()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setButtonListener()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void clear()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setToolTip()
    {
       throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void run()
    {
        // The gateway is asked on this thread; only the balance label is set on the JavaFX
        // application thread.
        boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
        // With the gateway flag off, no request is made and the label is set to "Rp. 0".
        if (isTogateway) {
            String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cUrlKey, "getsaldo-path");
            JSONObject tResponse = new BillerJSONMessageHandler().sendGetRequestToGateway(tPath);
            // A null response means the gateway gave no body. That case, and any rc other than
            // "0000", leave the label as it was.
            if (tResponse!= null && tResponse.getString("rc").equals("0000")) {
                double amount = tResponse.getDouble("saldo");
                // amount is an effectively final local, so the lambda can capture it. For example,
                // saldo 150000 shows "Rp. " followed by formatRupiah(150000).
                Platform.runLater(() -> this.getmMainController().setSaldo("Rp. "+this.formatRupiah(amount)));
            }      
        }else{
            Platform.runLater(() -> this.getmMainController().setSaldo("Rp. 0"));
        }
    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
