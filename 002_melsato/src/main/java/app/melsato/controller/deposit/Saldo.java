package app.melsato.controller.deposit;

import app.melsato.controller.General;
import app.melsato.controller.handler.AbstractHandler;
import app.melsato.controller.handler.BillerJSONMessageHandler;
import app.melsato.util.http.Gateway;

import co.id.eazy.system.config.SystemConfig;

import java.io.IOException;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;

import org.json.JSONObject;

/**
 * Fetches the deposit balance from the gateway and writes it, formatted as rupiah, to the main
 * controller's saldo display.
 */
public class  Saldo extends General
{
    @Override
    public void run()
    {
        getSaldo();
    }
    
    public void getSaldo()
    {
        // The request runs on the Service's worker thread so the HTTP call does not block the
        // JavaFX UI thread.
        Service<Void> servinq = new Service<Void>()
        {
            @Override
            protected Task<Void> createTask()
            {
                return new Task<Void>()
                {
                    @Override
                    protected Void call()
                    {
                        getmHomeControler().showLoading();
                        
                        boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
                        
                        if (isTogateway)
                        {
                            JSONObject tResponse = new BillerJSONMessageHandler().sendGetRequestToGateway(Gateway.GET_SALDO_PATH);

                            // A null response or any rc other than "0000" leaves the displayed
                            // balance unchanged. A body without "rc" throws, which fails the task,
                            // and failed() still hides the loading indicator.
                            if ((tResponse != null) && tResponse.getString("rc").equals("0000"))
                            {
                                double amount = tResponse.getDouble("saldo");

                                getmMainController().setSaldo("Rp. " + formatRupiah(amount));
                            }
                        }
                        else
                        {
                            // When gateway routing is off in conf/app-config, no request is sent
                            // and the balance always shows zero.
                            getmMainController().setSaldo("Rp. 0");
                        }
                            
                        return null;
                    }
                    
                    // Every terminal state (succeeded, cancelled or failed) hides the loading
                    // indicator, so it does not stay visible after an error.
                    @Override
                    protected void succeeded()
                    {
                        super.succeeded(); 
                        
                        getmHomeControler().hideLoading();
                    }

                    @Override
                    protected void cancelled()
                    {
                        super.cancelled(); 
                        
                        getmHomeControler().hideLoading();
                    }

                    @Override
                    protected void failed()
                    {
                        super.failed();
                        
                        getmHomeControler().hideLoading();
                    }
                };
            }
        };

        // Service.start() throws IllegalStateException unless the service is READY, and reset()
        // puts it back in that state.
        servinq.reset();
        servinq.start();
    }
    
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
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
