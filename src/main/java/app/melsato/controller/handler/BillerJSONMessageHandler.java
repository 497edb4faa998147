package app.melsato.controller.handler;

import app.melsato.controller.message.BillerRequest;
import app.melsato.util.http.Gateway;

import org.json.JSONObject;

/**
 * Controller ini akan terkoneksi dengan gateway pada saat inquiry, payment dan advice. Response gateway dikembalikan ke fungsi yang memanggil controller ini untuk diproses.
 */
public class BillerJSONMessageHandler extends AbstractHandler
{
    
    /**
     * fungsi ini digunakan untuk mengirim inquiry dan jika response success maka response data tersebut dikeluarkan.
     * Response dengan rc selain 0000 dan timeout otomatis di-log oleh controller ini.
     * @param request --> data request inquiry
     * @return JSONObject --> hasil response dari gateway, null jika gagal
     * @note error yang dikeluarkan: RC 68 RCM Request Time Out
     * 
     */
    @Override
    public JSONObject handleInquiryRequest(BillerRequest request)
    {
        // A null or empty reply counts as a timeout: it is logged as rc "68" and the method
        // returns null.
        String tResponse = sendGetHttpRequest(request);
        if (tResponse != null && !tResponse.equals("")) {
            JSONObject tResp = new JSONObject(tResponse);
            if (tResp.getString("rc").equals("0000")) {
                return tResp;
            }
            // Any rc other than "0000" is logged with its rcm and the method returns null, so
            // callers only ever get successful inquiries.
            loggingerror(tResp.getString("rc"), tResp.getString("rcm"));
        } else {
            loggingerror("68", "Request Time Out");
        }
        return null;
       
    }

    /**
     * fungsi ini digunakan untuk mengirim payment dan mengembalikan response dari gateway.
     * @param request => data request payment
     * @return JSONObject => data hasil transaksi
     * @note 0068 TIME OUT
     * SELAIN RC 0000 0005 0068 0063 WRITE LOG ERROR <br>
     * 
     */
    @Override
    public JSONObject handlePaymentRequest(BillerRequest request)
    {
        String tResponse = sendGetHttpRequest(request);
        if (tResponse != null && !tResponse.equals("")) {
            JSONObject tResp = new JSONObject(tResponse);
            // Success, pending, timeout and lost connection come back unlogged; any other rc is
            // logged but still returned, so callers must check rc themselves.
            switch(tResp.getString("rc")) {
                case "0000":
                    //Payment Success
                    return tResp;
               case  "0005":
                   //Payment Pending
                    return tResp;
               case "0068":
                    //Payment Time Out
                    return tResp;
               case "0063":
                   //connction lost to Biller
                    return tResp;
               default:
                    //Payment Failed
                    loggingerror(tResp.getString("rc"), tResp.getString("rcm"));
                    return tResp;
            }
        } else {
            // Unlike inquiry, an empty reply never gives null here but a built response with rc
            // "0068".
            return constructErrorResponse("0068", "Time Out");
        }
    }
    
    /**
     * fungsi ini digunakan untuk mengirim advice dari request payment.
     * Response dikembalikan apa adanya, atau response error time out jika tidak ada response.
     * @param request
     * @return JSONObject
     */

    @Override
    public JSONObject handleAdviceRequest(BillerRequest request)
    {
        String tResponse = sendGetHttpRequest(request);
        if (tResponse != null && !tResponse.equals("")) {
            // Advice replies come back as sent, whatever their rc, and nothing is logged.
            return new JSONObject(tResponse);
        } else {
            return constructErrorResponse("0068", "Time Out");
        }
    }
    
    /**
     * POST variant. "0000" is returned as is. For command "INQ" any other rc is logged and
     * returned. For other commands 0005, 0068 and 0063 come back unlogged, while every other rc is
     * logged and gives null.
     */
    public JSONObject sendRequestToGateway(JSONObject request, String pPath, String pProdid)
    {
        String tResponse = sendOKHttpPOSTRequest(request.toString(), pPath, pProdid);
        if (tResponse != null && !tResponse.equals("")) {
            JSONObject tResp = new JSONObject(tResponse);
            if (tResp.getString("rc").equals("0000")) {
                return tResp;
            } else {
                if (request.getString("command").equals("INQ")) {
                    loggingerror(tResp.getString("rc"), tResp.getString("rcm"));
                    return tResp;
                } else {
                    switch(tResp.getString("rc")) {
                        case "0005":
                            //Payment Pending
                             return tResp;
                        case "0068":
                             //Payment Time Out
                             return tResp;
                        case "0063":
                            //connction lost to Biller
                             return tResp;
                        // After logging, control leaves the switch and reaches the final return
                        // null.
                        default:
                             //Payment Failed
                             loggingerror(tResp.getString("rc"), tResp.getString("rcm"));
                        }
                    }
            }
        } else {
            // The log uses the two-digit "68", while built responses elsewhere carry "0068".
            loggingerror("68", "Request Time Out");
        }
        return null;
    }
    
    /**
     * Posts with an empty product id and returns any parsed body without checking rc. An empty or
     * null body yields null without logging.
     */
    public JSONObject sendRequestToGateway(JSONObject pRequest, Gateway pPath)
    {
        String tResponse = sendOKHttpPOSTRequest(pRequest.toString(), pPath.get(), "");

        if ((tResponse != null) && !tResponse.equals(""))
        {
            JSONObject tResp = new JSONObject(tResponse);

            return tResp;
        }
        
        return null;
    }
    
    /**
     * Returns the parsed reply whatever its rc, and the caller checks rc. Null only when nothing
     * came back.
     */
    public JSONObject sendGetRequestToGateway(String pPath)
    {
        String tResponse = sendOKHttpGETRequest(pPath);
        if (tResponse != null && !tResponse.equals("")) {
            return new JSONObject(tResponse);
        }else {
            loggingerror("68", "Request Time Out");
        }
        return null;
    }
    
    /**
     * Never returns null: any reply passes through unchecked, and no reply becomes rc "0068".
     */
    public JSONObject sendAdvRequestToGateway(JSONObject request, String pPath, String pProdId)
    {
        String tResponse = sendOKHttpPOSTRequest(request.toString(), pPath, pProdId);
        if (tResponse != null && !tResponse.equals("")) {
            return new JSONObject(tResponse);
        } else {
            return constructErrorResponse("0068", "Time Out");
        }
    }
}
