package app.melsato.controller.handler;

import app.melsato.controller.message.BillerRequest;
import app.melsato.util.http.Gateway;

import org.json.JSONObject;

/**
 * Implementasi Untuk Proses Pemanggilan Biller Aggregator
 *
 */
public class BillerJSONMessageHandler extends AbstractHandler
{

    /**
     * Only rc "0000" returns the response. Any other rc is logged with its rcm and yields null. An
     * empty or null body is logged as "68" timeout.
     */
    @Override
    public JSONObject handleInquiryRequest(BillerRequest request)
    {
        String tResponse = sendGetHttpRequest(request);

        if ((tResponse != null) && !tResponse.equals(""))
        {
            JSONObject tResp = new JSONObject(tResponse);

            if (tResp.getString("rc").equals("0000")) return tResp;
            
            loggingerror(tResp.getString("rc"), tResp.getString("rcm"));
        }
        else
        {
             loggingerror("68","Request Time Out");
        }

        return null;
    }

    /**
     * Whenever a body arrives, the parsed response is returned, including for unknown codes. Only
     * codes outside 0000/0005/0068/0063 are logged. An empty or null body becomes a synthetic
     * "0068" response, so callers always have an rc to inspect.
     */
    @Override
    public JSONObject handlePaymentRequest(BillerRequest request)
    {
        String tResponse = sendGetHttpRequest(request);

        if ((tResponse != null) && !tResponse.equals(""))
        {
            JSONObject tResp = new JSONObject(tResponse);

            switch (tResp.getString("rc")) {
                case "0000":
                    return tResp;
                case "0005":
                    return tResp;
                case "0068":
                    return tResp;
                case "0063":
                    return tResp;
                default:
                    loggingerror(tResp.getString("rc"), tResp.getString("rcm"));
                    return tResp;
            }
        }
        else
        {
            return constructErrorResponse("0068", "Time Out");
        }

    }

    /**
     * Returns whatever the biller sent, without checking rc. An empty body becomes a synthetic
     * "0068" response.
     */
    @Override
    public JSONObject handleAdviceRequest(BillerRequest request)
    {
        String tResponse = sendGetHttpRequest(request);

        if ((tResponse != null) && !tResponse.equals(""))
        {
            JSONObject tResp = new JSONObject(tResponse);

             return tResp;
        }
        else
        {
            return constructErrorResponse("0068", "Time Out");
        }
    }

    /**
     * An rc of "0000" returns the response. For an INQ command, any other rc is logged and still
     * returned. For other commands, 0005/0068/0063 are returned, and any other code is logged and
     * yields null. pRequest must carry "command" whenever rc is not "0000".
     */
    public JSONObject sendRequestToGateway(JSONObject pRequest, Gateway pPath, String pProdid)
    {
        String tResponse = sendOKHttpPOSTRequest(pRequest.toString(), pPath, pProdid);

        if ((tResponse != null) && !tResponse.equals(""))
        {
            JSONObject tResp = new JSONObject(tResponse);

            if (tResp.getString("rc").equals("0000")) return tResp;
            
            if (pRequest.getString("command").equals("INQ"))
            {
                loggingerror(tResp.getString("rc"), tResp.getString("rcm"));
                return tResp;
            }
            
            switch (tResp.getString("rc"))
            {
                case "0005":
                    return tResp;
                case "0068":
                    return tResp;
                case "0063":
                    return tResp;
                default:
                    loggingerror(tResp.getString("rc"), tResp.getString("rcm"));
                    break;
                    
            }
        }
        else
        {
            loggingerror("68","Request Time Out");
        }
        
        return null;
    }
    
    /**
     * Posts with an empty product id and returns any parsed body without checking rc. An empty or
     * null body yields null without logging.
     */
    public JSONObject sendRequestToGateway(JSONObject pRequest, Gateway pPath)
    {
        String tResponse = sendOKHttpPOSTRequest(pRequest.toString(), pPath, "");

        if ((tResponse != null) && !tResponse.equals(""))
        {
            JSONObject tResp = new JSONObject(tResponse);

            return tResp;
        }
        
        return null;
    }
    
    /**
     * An empty or null body is logged as a timeout and yields null.
     */
    public JSONObject sendGetRequestToGateway(Gateway pPath)
    {
        String tResponse = sendOKHttpGETRequest(pPath);

        if ((tResponse != null) && !tResponse.equals(""))
        {
            JSONObject tResp = new JSONObject(tResponse);
            
            return tResp;
        }
        else
        {
            loggingerror("68","Request Time Out");
            
            return null;
        }
    }
    
    /**
     * Returns any parsed body without checking rc. An empty or null body is mapped to a "0068"
     * Time Out response instead of null.
     */
    public JSONObject sendAdvRequestToGateway(JSONObject pRequest, Gateway pPath, String pProdId)
    {
        String tResponse = sendOKHttpPOSTRequest(pRequest.toString(), pPath, pProdId);
        
        if ((tResponse != null) && !tResponse.equals(""))
        {
            JSONObject tResp = new JSONObject(tResponse);
            
            return tResp;
        }
        else
        {
            return constructErrorResponse("0068", "Time Out");
        }
    }
}
