/*
 * Sends requests to a remote biller or gateway over HTTP or HTTPS and returns the raw response
 * body as text; subclasses supply inquiry, payment and advice handling through the three abstract
 * methods. Every send method reads its base URL, connect timeout and, for the OkHttp variants,
 * partner credentials from the "conf/app-config" namespace of SystemConfig at call time. It then
 * appends a path or the request's message stream and logs the outgoing and returned text through
 * SystemLog. An IOException is logged with a flattened stack trace, and the method returns the
 * empty string instead of throwing. sendGetHttpRequest can return canned JSON when the
 * is-simulator flag is on, and it records both the request and the response in a database table on
 * background threads.
 */
package app.melsato.controller.handler;

import app.melsato.controller.General;
import app.melsato.controller.message.BillerRequest;
import app.melsato.table.Biller_Log_Message;
import app.melsato.util.EZDate;
import app.melsato.util.EZIcon;
import app.melsato.util.EZSystem;
import co.id.eazy.query.service.RecordEntry;
import co.id.eazy.system.config.SystemConfig;
import co.id.eazy.system.log.LogType;
import co.id.eazy.system.log.SystemLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Alert;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.testcontainers.shaded.okhttp3.MediaType;
import org.testcontainers.shaded.okhttp3.OkHttpClient;
import org.testcontainers.shaded.okhttp3.Request;
import org.testcontainers.shaded.okhttp3.RequestBody;
import org.testcontainers.shaded.okhttp3.Response;

/**
 * this class will execute request to billler and hanlde response
 *
 */
public abstract class AbstractHandler extends Thread {

    /**
     * These two are node names, passed as the first argument of getNodeStringValue; the other keys
     * name children under them. cPathKey and cTimeOutKey are read under the url node, while
     * mitra-key, mitra-id, userid, password and is-simulator are read under the message node. The
     * fields are static but not final, so assigning one changes every later lookup made by this
     * class.
     */
    public static String cUrlKey = "url";
    public static String cMessageKey = "message";

    public static String cIsToGatewayKey = "is-to-gateway";
    public static String cPathKey = "path";
    public static String cCIDKey = "cid";
    public static String cSkeyKey = "skey";
    public static String cResponseKey = "response";
    public static String cTimeOutKey = "timeout";

    public static String cCidKey = "cid";
    public static String cdtKey = "dt";
    public static String cHcKey = "hc";
    public static String cModulKey = "modul";
    public static String cComandKey = "comand";
    public static String cTrxIDKey = "trxid";
    public static String cRespKey = "resp";
    public static String cBillerKey = "biller";
    public static String cInput1Key = "input1";
    public static String cInput2Key = "input2";
    public static String cInput3Key = "input3";
    public static String cMitraKeyKey = "mitra-key";
    public static String cMitraIDKey = "mitra-id";
    
    public static String cUserIDKey = "userid";
    public static String cPasswordKey = "password";
    public static String cIsSimulatorKey = "is-simulator";

    /**
     * Nothing is set up here, because each send method reads its settings from SystemConfig on
     * every call, and no instance state is kept between requests.
     */
    public AbstractHandler() {

    }

    /**
     * Each implementation turns one BillerRequest into a JSON reply. The rc/rcm object built by
     * constructErrorResponse is one shape such a reply can take.
     */
    public abstract JSONObject handleInquiryRequest(BillerRequest request);

    public abstract JSONObject handlePaymentRequest(BillerRequest request);

    public abstract JSONObject handleAdviceRequest(BillerRequest request);

    /**
     * Platform.runLater moves the work onto the JavaFX application thread, because an Alert has to
     * be created and shown there, while this Thread subclass may call the method from a worker
     * thread. For example, rc "EZ01" with msg "timeout" shows "Error From gateway!\n[EZ01]
     * timeout", and rc "05" shows only "[05] timeout". A null rc throws inside the lambda on the
     * FX thread, not in the caller.
     */
    public void loggingerror(String rc, String msg) {
        Platform.runLater(() -> {
            String tMessage = "[" + rc + "] " + msg;
            EZSystem.showAllert(new Alert(Alert.AlertType.ERROR), (rc.contains("EZ") ? "Error From gateway!\n" : "") + tMessage, EZIcon.ICON_STAGE);
        });
    }

    /**
     * Builds {"rc": pRc, "rcm": pmsg}. With org.json, putting a null value removes the key, so a
     * null argument leaves that field out of the object.
     */
    public JSONObject constructErrorResponse(String pRc, String pmsg) {
        JSONObject tmsg = new JSONObject();
        tmsg.put("rc", pRc);
        tmsg.put("rcm", pmsg);
        return tmsg;
    }

    public static String sendOKHttpPOSTRequest(String pParam,String pPath,String pProdid) {
       
        String tResponse = "";

        String tBaseUrl
                = SystemConfig.getInstance()
                        .getNameSpace("conf/app-config")
                        .getNodeStringValue(cUrlKey, cPathKey) + pPath;
        String tKey = SystemConfig.getInstance()
                 .getNameSpace("conf/app-config")
                 .getNodeStringValue(cMessageKey, cMitraKeyKey);
        String tMitraID = SystemConfig.getInstance()
                 .getNameSpace("conf/app-config")
                 .getNodeStringValue(cMessageKey, cMitraIDKey);
        // Only the connect timeout comes from configuration. Read and write timeouts stay at
        // OkHttp's own defaults.
        int timeout = SystemConfig.getInstance()
                .getNameSpace("conf/app-config")
                .getNodeIntValue(cUrlKey, cTimeOutKey);
        try {
            // The full request body is written to the stream log before sending.
            SystemLog.getLogger().writeLog(LogType.STREAM,"GW REQUEST to HTTP : "+ tBaseUrl + " Param "+ pParam);
            // A new client is built on every call, so no connection pool or timeout setting
            // carries from one request to the next.
            OkHttpClient tCon = new OkHttpClient().newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
            MediaType mediaType = MediaType.parse("application/json");
            // The media type carries no charset, so OkHttp encodes the string body as UTF-8.
            RequestBody body = RequestBody.create(mediaType, pParam);
            Request.Builder builder = new Request.Builder();
            // getAuthBiller reads the credentials again on each request, so a configuration change
            // applies to the next call.
            builder.url(tBaseUrl)
                    .method("POST",  body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Basic " + getAuthBiller())
                    .addHeader("mitra-key", tKey)
                    .addHeader("mitra-id", tMitraID)
                    .addHeader("product-id", pProdid);
            Request request = builder.build();
            Response response = tCon.newCall(request).execute();
            // The whole body is read into memory whatever the HTTP status code is.
            tResponse = response.body().string();
            SystemLog.getLogger().writeLog(LogType.STREAM,"GW RESPONSE to HTTP : "+ tBaseUrl + " REsponse "+ tResponse);
        } catch (IOException e) {
            // Any I/O failure, including a connect timeout, ends here. tResponse is still "", so
            // callers must treat an empty result as a failed call.
            SystemLog.getLogger().writeLog(LogType.ERROR, "Error Response from biller. " + getStackTraceMessage(e));
        }
        return tResponse;
    }
    
    /**
     * This is the GET counterpart of sendOKHttpPOSTRequest, with the same URL building, credential
     * headers and empty-string failure result. It sends no body and no product-id header.
     */
    public static String sendOKHttpGETRequest(String pPath) {
       
        String tResponse = "";

        String tBaseUrl
                = SystemConfig.getInstance()
                        .getNameSpace("conf/app-config")
                        .getNodeStringValue(cUrlKey, cPathKey) + pPath;
        String tKey = SystemConfig.getInstance()
                 .getNameSpace("conf/app-config")
                 .getNodeStringValue(cMessageKey, cMitraKeyKey);
        String tMitraID = SystemConfig.getInstance()
                 .getNameSpace("conf/app-config")
                 .getNodeStringValue(cMessageKey, cMitraIDKey);
        int timeout = SystemConfig.getInstance()
                .getNameSpace("conf/app-config")
                .getNodeIntValue(cUrlKey, cTimeOutKey);
        try {
            SystemLog.getLogger().writeLog(LogType.STREAM,"GW REQUEST to HTTP : "+ tBaseUrl);
            OkHttpClient tCon = new OkHttpClient().newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
            Request.Builder builder = new Request.Builder();
            builder.url(tBaseUrl)
                    .get()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Basic " + getAuthBiller())
                    .addHeader("mitra-key", tKey)
                    .addHeader("mitra-id", tMitraID);
            Request request = builder.build();
            Response response = tCon.newCall(request).execute();
            tResponse = response.body().string();
            SystemLog.getLogger().writeLog(LogType.STREAM,"GW RESPONSE to HTTP : "+ tBaseUrl + " Response "+ tResponse);
        } catch (IOException e) {
            SystemLog.getLogger().writeLog(LogType.ERROR, "Error Response from biller. " + getStackTraceMessage(e));
        }
        return tResponse;
    }

    /**
     * Joins the configured user id and password as "userid:password" and Base64-encodes the result
     * for a Basic Authorization header. For example, "abc" and "xyz" give "abc:xyz" and then
     * "YWJjOnh5eg==". getBytes uses the platform default charset. A null user id makes concat
     * throw NullPointerException, which the callers' IOException handlers do not catch.
     */
    private static String getAuthBiller() {
        String clientId = SystemConfig.getInstance()
                    .getNameSpace("conf/app-config")
                    .getNodeStringValue(cMessageKey, cUserIDKey);
        String clientSecret = SystemConfig.getInstance()
                    .getNameSpace("conf/app-config")
                    .getNodeStringValue(cMessageKey, cPasswordKey);
        String auth = clientId.concat(":").concat(clientSecret);
        return Base64.getEncoder().encodeToString(auth.getBytes());
    }

    /**
     * The message stream is used twice: it is appended to the configured base URL and also sent as
     * the POST body. The connection is cast to HttpsURLConnection, so a base URL with a plain http
     * scheme throws ClassCastException at the cast, outside the IOException handler. The read
     * timeout is fixed at 20000 ms, and only the connect timeout comes from configuration.
     */
    public String sendPostHttpsRequest(BillerRequest request) {
        String tResponse = "";

        String tBaseUrl
                = SystemConfig.getInstance()
                        .getNameSpace("conf/app-config")
                        .getNodeStringValue(cUrlKey, cPathKey);
        int timeout = SystemConfig.getInstance()
                .getNameSpace("conf/app-config")
                .getNodeIntValue(cUrlKey, cTimeOutKey);

        try {

            // The stream is appended exactly as it is, with no URL encoding applied here.
            tBaseUrl = tBaseUrl.concat(request.getMessageStream());            
            SystemLog.getLogger().writeLog(LogType.STREAM,"Biller REQUEST to HTTP : " + tBaseUrl);
            

            URL tRequestHttp = new URL(tBaseUrl);
            HttpsURLConnection tCon = (HttpsURLConnection) tRequestHttp.openConnection();
            tCon.setDoInput(true);
            tCon.setDoOutput(true);
            tCon.setUseCaches(false);
            tCon.setReadTimeout(20000);
            tCon.setConnectTimeout(timeout);
            tCon.setRequestMethod("POST");

            tCon.setRequestProperty("Accept", "application/json");
            tCon.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0;Windows98;DigExt)");
            
            tCon.setRequestProperty("Content-length", String.valueOf(request.getMessageStream().length()));
            tCon.setRequestProperty("charset", "utf-8");
            tCon.setRequestProperty("Content-type", "application/json");

            // getBytes uses the platform default charset, and Content-Length is set from this byte
            // count.
            byte[] postData = request.getMessageStream().getBytes();
            
            int postDataLength = postData.length;
            
            tCon.setRequestProperty("Content-Length", Integer.toString(postDataLength));

            // Writing and then closing the output stream sends the request, and this must finish
            // before the response stream is requested.
            try (DataOutputStream wr = new DataOutputStream(tCon.getOutputStream())) {
                wr.write(postData);
            }

            StringBuilder tResponseStr = new StringBuilder();
            InputStream tStreamResponse;

            // Non-2xx statuses make getInputStream throw, so the error body is read instead. The
            // caller therefore receives the biller's error text rather than "". With no status
            // there is no error body, and the failure is handled as any other IOException.
            try {
                tStreamResponse = tCon.getInputStream();
            } catch (IOException e) {
                tStreamResponse = tCon.getErrorStream();
                if (tStreamResponse == null) throw e;
            }

            InputStreamReader tInputStreamread = new InputStreamReader(tStreamResponse);

            // readLine drops line terminators and the lines are appended with nothing between
            // them. A body of "a\nb" is returned as "ab".
            try (BufferedReader tBufferredReader = new BufferedReader(tInputStreamread)) {
                String tResponseString;
                while ((tResponseString = tBufferredReader.readLine()) != null) {
                    tResponseStr.append(tResponseString);
                }
            }

            tResponse = tResponseStr.toString();
            
            // The connection is released and the response logged only on the path with no
            // exception. After a failure the method returns "" from the catch block.
            tCon.disconnect();            
            SystemLog.getLogger().writeLog(LogType.STREAM,"Biller Response from " + tBaseUrl + ": " + tResponse);
        } catch (IOException e) {            
            SystemLog.getLogger().writeLog(LogType.ERROR, "Error Response from biller. " + getStackTraceMessage(e));
        }
        return tResponse;
    }

    /**
     * This overload posts request.toString() as the body to the configured base URL with nothing
     * appended. The header setup, error-stream fallback and line joining are the same as in the
     * BillerRequest overload.
     */
    public String sendPostHttpsRequest(JSONObject request) {
        String tResponse = "";

        String tBaseUrl
                = SystemConfig.getInstance()
                        .getNameSpace("conf/app-config")
                        .getNodeStringValue(cUrlKey, cPathKey);
        int timeout = SystemConfig.getInstance()
                .getNameSpace("conf/app-config")
                .getNodeIntValue(cUrlKey, cTimeOutKey);

        try {

            // The whole JSON payload is written to the stream log together with the URL.
            SystemLog.getLogger().writeLog(LogType.STREAM,"Biller REQUEST to HTTP : " + tBaseUrl + " with param "+ request.toString());
            

            URL tRequestHttp = new URL(tBaseUrl);
            HttpsURLConnection tCon = (HttpsURLConnection) tRequestHttp.openConnection();
            tCon.setDoInput(true);
            tCon.setDoOutput(true);
            tCon.setUseCaches(false);
            tCon.setReadTimeout(20000);
            tCon.setConnectTimeout(timeout);
            tCon.setRequestMethod("POST");

            tCon.setRequestProperty("Accept", "application/json");
            tCon.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0;Windows98;DigExt)");
            

            tCon.setRequestProperty("Content-length", String.valueOf(request.toString().length()));
            tCon.setRequestProperty("charset", "utf-8");
            tCon.setRequestProperty("Content-type", "application/json");

            // toString is called again here, and it yields the same text as the logged and length
            // values as long as the object is not changed in between.
            byte[] postData = request.toString().getBytes();
            int postDataLength = postData.length;
            tCon.setRequestProperty("Content-Length", Integer.toString(postDataLength));

            try (DataOutputStream wr = new DataOutputStream(tCon.getOutputStream())) {
                wr.write(postData);
            }

            StringBuilder tResponseStr = new StringBuilder();
            InputStream tStreamResponse;

            try {
                tStreamResponse = tCon.getInputStream();
            } catch (IOException e) {
                tStreamResponse = tCon.getErrorStream();
                if (tStreamResponse == null) throw e;
            }

            InputStreamReader tInputStreamread = new InputStreamReader(tStreamResponse);

            try (BufferedReader tBufferredReader = new BufferedReader(tInputStreamread)) {
                String tResponseString;
                while ((tResponseString = tBufferredReader.readLine()) != null) {
                    tResponseStr.append(tResponseString);
                }
            }

            tResponse = tResponseStr.toString();
            
            tCon.disconnect();            
            SystemLog.getLogger().writeLog(LogType.STREAM,"Biller Response from " + tBaseUrl + ": " + tResponse);
        } catch (IOException e) {            
            SystemLog.getLogger().writeLog(LogType.ERROR, "Error Response from biller. " + getStackTraceMessage(e));
        }
        return tResponse;
    }
    
    /**
     * The message stream is appended to the base URL as the query, and nothing is written to the
     * connection. Unlike the POST variants, only HTTP 200 produces a body. Any other status, for
     * example 201 or 404, returns "" without reading the error stream, and the log line still
     * records the empty response.
     */
    public String sendGetHttpsRequest(BillerRequest request) {
        String tResponse = "";

        String tBaseUrl
                = SystemConfig.getInstance()
                        .getNameSpace("conf/app-config")
                        .getNodeStringValue(cUrlKey, cPathKey);
        int timeout = SystemConfig.getInstance()
                .getNameSpace("conf/app-config")
                .getNodeIntValue(cUrlKey, cTimeOutKey);
        
        try {
            tBaseUrl = tBaseUrl.concat(request.getMessageStream());
            
                        
            SystemLog.getLogger().writeLog(LogType.STREAM,"Biller REQUEST to HTTP : " + tBaseUrl);
            

            URL tRequestHttp = new URL(tBaseUrl);
            HttpsURLConnection tCon = (HttpsURLConnection) tRequestHttp.openConnection();
            tCon.setDoInput(true);
            tCon.setDoOutput(true);
            tCon.setUseCaches(false);
            tCon.setReadTimeout(20000);
            tCon.setConnectTimeout(timeout);
            tCon.setRequestMethod("GET");

            tCon.setRequestProperty("Accept", "application/json");
            tCon.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0;Windows98;DigExt)");
                        
            tCon.setRequestProperty("Content-length", String.valueOf(request.getMessageStream()));
            tCon.setRequestProperty("charset", "utf-8");
            tCon.setRequestProperty("Content-type", "application/json");

            byte[] postData = request.getMessageStream().getBytes();
            
            int postDataLength = postData.length;
            
            tCon.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            
            // getResponseCode is what actually sends the request and reads the status line, so the
            // connect and read timeouts apply from this point.
            int tRC = tCon.getResponseCode();
            if (tRC == HttpsURLConnection.HTTP_OK) { //success
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(tCon.getInputStream()))) {
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        response.append(line);
                    }
                    tResponse = response.toString();
                }
            }
            
            tCon.disconnect();
            SystemLog.getLogger().writeLog(LogType.STREAM,"Biller Response from " + tBaseUrl + ": " + tResponse);
        
        } catch (IOException e) {            
            SystemLog.getLogger().writeLog(LogType.ERROR, "Error Response from biller. " + getStackTraceMessage(e));
        }
        return tResponse;
    }
    
    /**
     * Picks a fixed JSON reply in place of a real biller call. The modul value must match "ISI",
     * "PLN", "PRE", "PDAM" or "GP" exactly, including case. comand is compared to "INQ" ignoring
     * case, so "inq" gets the inquiry reply, and every other command gets the payment reply for
     * that modul. A null modul throws NullPointerException, as does a null comand for a recognised
     * modul.
     */
    private String constructSimulatorResponse(BillerRequest request) {
        String tResponse = "";
        
        if (request.getModul().equals("ISI")) {
            if (request.getComand().equalsIgnoreCase("INQ")) {
                tResponse = "{\"status\":\"SUCCESS\",\"rc\":\"0000\",\"rcm\":\"[0] Cek Tagihan Sukses\",\"text\":\"Cek pulsa TN5 berhasil dengan nominal 5.000, refnum FBA3A77BC91199E937F0000000000000\",\"refnum\":\"FBA3A77BC91199E937F0000000000000\",\"voucherid\":\"TN5\",\"nomor\":\"6281100000001\",\"nominal\":5000,\"harga\":5825,\"trxid\":\"00AD6468CD814731\"}";
                return tResponse;
            }
            // Any command that is not INQ, including advice, falls through to this payment reply.
            // The same fall-through applies in every modul block below.
            tResponse = "{\"status\":\"SUCCESS\",\"rc\":\"0000\",\"rcm\":\"[0] Pembayaran Sukses ke:081100000001\",\"text\":\"Isi pulsa TN5 berhasil untuk nomor 6281100000001 sebesar 5.000, refnum 5EFA4C2A7AE809CA0230000000000000 pada tgl 30\\/11\\/21 10:23\",\"tanggal\":\"2021-11-30 10:23:49\",\"refnum\":\"5EFA4C2A7AE809CA0230000000000000\",\"voucherid\":\"TN5\",\"nomor\":\"6281100000001\",\"nominal\":5000,\"harga\":5825,\"serialnumber\":\"4A61D574138A2D6B4B6\",\"trxid\":\"8873EAB81B524510\"}";
            
            return tResponse;
        }
        
        if (request.getModul().equals("PLN")) {
            if (request.getComand().equalsIgnoreCase("INQ")) {
                tResponse = "{\"status\":\"SUCCESS\",\"rc\":\"0000\",\"rcm\":\"[0] CEK TAGIHAN SUKSES ke:532110000113 refnum:975493DA3A24407183B34A8304CC513A\",\"text\":\"532110000113\\nDU'MMY-VSI-532110000\\nR1\\/450\\n1 BLN\\nNOV21\\nRP TAG PLN RP 201.770\\nADM RP 100\\nTOTAL RP 201.870\\n\",\"refnum\":\"975493DA3A24407183B34A8304CC513A\",\"subid\":\"532110000113\",\"nama\":\"DU'MMY-VSI-532110000113\",\"bulan\":\"1 BLN\",\"blth\":\"NOV21\",\"admin\":100,\"tagihan\":201770,\"total\":201870,\"tarif\":\"R1\\/450\",\"trxid\":\"F51D880B309443B6\"}";
                return tResponse;
            }
            tResponse = "{\"status\":\"SUCCESS\",\"rc\":\"0000\",\"rcm\":\"[0] PEMBAYARAN SUKSES ke:532110000113 refnum:0BMS213511216A19789F5A8ABBD419A5\",\"text\":\"04\\/12\\/21 15:43\\n0BMS213511216A19789F5A8ABBD419A5\\n532110000113\\nDU'MMY-VSI-532110000\\nR1\\/450\\nBLN NOV21\\nRP 201.770\\nADM RP 100\\nTOTAL RP 201.870\\nSUKSES\",\"date\":\"2021-12-04 15:43:04\",\"refnum\":\"0BMS213511216A19789F5A8ABBD419A5\",\"subid\":\"532110000113\",\"nama\":\"DU'MMY-VSI-532110000113\",\"tarif\":\"R1\\/450\",\"standmeter\":\"888800-889900\",\"blth\":\"NOV21\",\"ppn\":0,\"denda\":3000,\"tagihan\":201770,\"admin\":100,\"total\":201870,\"info1\":\"Informasi Hubungi Call Center: 123 Atau Hub. PLN Terdekat:\",\"info2\":\"Terima Kasih\",\"trxid\":\"F51D880B309443B6\"}";
            return tResponse;
        }
        
        if (request.getModul().equals("PRE")) {
            if (request.getComand().equalsIgnoreCase("INQ")) {
                tResponse = "{\"status\":\"SUCCESS\",\"rc\":\"0000\",\"rcm\":\"[0] Cek Tagihan Sukses\",\"text\":\"1231200\\nDmmy'Smltor.Name-123\\n4 BLN\\nSEP21|OKT21|NOV21|DES21\\nRP TAG PDAM RP 1.114.000\\nADM RP 0\\nTOTAL RP 1.114.000\\n\",\"refnum\":\"3116DE56B83A4A82B5F7A8B6E2657C81\",\"msn\":\"77777777777\",\"subid\":\"773333333333\",\"nama\":\"TestDu'mmy&Panjang773333\",\"tarif\":\"B2/6600\",\"admin\":\"25\",\"nominal\":\"20000\",\"harga\":\"20025\",\"unsold\":0,\"denomunsold\":\"\",\"trxid\":\"69ECDA3FBF85462A\"}";
                return tResponse;
            }
            tResponse = "{\"status\":\"SUCCESS\",\"rc\":\"0000\",\"rcm\":\"[0] PEMBAYARAN SUKSES ke:77777777777 refnum:0BMS2135123658C9B9B4732BB2195D65\",\"text\":\"18/11/21 23:32 0BMS2135123658C9B9B4732BB2195D65 TestDu'mmy& 77777777777 776666666666 R1/7000 VA RP 20.025 KWH35,2 STROOM/TOKEN 6946 0296 6181 2765 8947 ADM 25,00\",\"refnum\":\"0BMS2135123658C9B9B4732BB2195D65\",\"tanggal\":\"2021-11-18 23:32:13\",\"nama\":\"TestDu'mmy&Panjang776666\",\"msn\":\"77777777777\",\"idpel\":\"776666666666\",\"tarifdaya\":\"R1/7000\",\"nominal\":\"20025\",\"jmlkwh\":\"35.2\",\"token\":\"6946-0296-6181-2765-8947\",\"ppn\":\"0\",\"ppj\":0,\"admin\":\"25\",\"angsuran\":\"2400\",\"materai\":\"0\",\"info\":\"Informasi Hubungi Call Center 123 Atau hubungi PLN Terdekat\",\"rptoken\":17600,\"trxid\":\"670C5C2196024B2F\"}";
            return tResponse;
        }
        
        if (request.getModul().equals("PDAM")) {
            if (request.getComand().equalsIgnoreCase("INQ")) {
                tResponse = "{\"status\":\"SUCCESS\",\"rc\":\"0000\",\"rcm\":\"[0] Cek Tagihan Sukses\",\"text\":\"1231200\\nDmmy'Smltor.Name-123\\n4 BLN\\nSEP21|OKT21|NOV21|DES21\\nRP TAG PDAM RP 1.114.000\\nADM RP 0\\nTOTAL RP 1.114.000\\n\",\"refnum\":\"0B8852A035C9443A8B39B600621ADCEC\",\"subid\":\"1231200\",\"name\":\"Dmmy'Smltor.Name-1231200\",\"totalperiod\":\"4 BLN\",\"billperiod\":\"SEP21|OKT21|NOV21|DES21\",\"admincharge\":\"0\",\"transamount\":\"1114000\",\"trxid\":\"2A7D151EC14E49A9\"}";
                return tResponse;
            }
            tResponse = "{\"status\":\"SUCCESS\",\"rc\":\"0000\",\"rcm\":\"[0] Pembayaran Sukses ke:1231200 refnum:0B8852A035C9443A8B39B600621ADCEC\",\"text\":\"BLN SEP21|OKT21|NOV21|DES21\\nRP 1.114.000,00\\nADM RP 0\\nSUKSES\",\"dt\":\"2021-12-15 20:42:18\",\"refnum\":\"0B8852A035C9443A8B39B600621ADCEC\",\"subid\":\"1231200\",\"name\":\"Dmmy'Smltor.Name-1231200\",\"subaddress\":\"\",\"subsegmen\":\"3A\",\"admincharges\":0,\"adminpdam\":20000,\"transamount\":1114000,\"mtrstr\":1030,\"mtrend\":1130,\"billmonth\":\"SEP21|OKT21|NOV21|DES21\",\"billpdam\":150000,\"billtotal\":273500,\"installment\":890000,\"waste\":0,\"stamp\":24000,\"vat\":0,\"danameter\":0,\"penalty\":30000,\"info\":\"PT AETRA MENYATAKAN RESI INI MERUPAKAN BUKTI PEMBAYARAN YANG SAH\",\"trxid\":\"2A7D151EC14E49A9\"}";
            return tResponse;
        }
        
        if (request.getModul().equals("GP")) {
            if (request.getComand().equalsIgnoreCase("INQ")) {
                tResponse = "{\"status\":\"SUCCESS\",\"rc\":\"0000\",\"rcm\":\"[0] Cek Tagihan Sukses ke:88888800100 refnum:E3A4E0CF3E8A489D872BC06EE32A386B\",\"text\":\"INFORMASI TAGIHAN BPJS KESEHATAN-FNT\\nID PEL:88888800100\\n\",\"refnum\":\"E3A4E0CF3E8A489D872BC06EE32A386B\",\"input1\":\"88888800100\",\"jmltagihan\":255000,\"admin\":2500,\"totaltag\":257500,\"data\":{\"NO_VA\":\"8888800000100\",\"NAMA_PELANGGAN\":\"ANDI PRATAMA\",\"JML_BULAN\":\"01\",\"NO_TELEPON\":\"081300000002\",\"JUMLAH_PESERTA\":\"3\",\"TOTAL_SALDO\":\"0\",\"TOTAL_PREMI\":\"255000\",\"ID_TRANSAKSI\":\"B624C24D435243BB8549AB900D0AD3AA\"},\"trxid\":\"A541E782D95F4FEC\"}";
                return tResponse;
            }
            
            tResponse = "{\"status\":\"SUCCESS\",\"rc\":\"0000\",\"rcm\":\"[0] Pembayaran Sukses ke:88888800100 refnum:E3A4E0CF3E8A489D872BC06EE32A386B\",\"text\":\"PEMBAYARAN SUKSES BPJS KESEHATAN-FNT\\n15\\/12\\/2021 20:50\\nID PEL:88888800100\\n\",\"refnum\":\"E3A4E0CF3E8A489D872BC06EE32A386B\",\"input1\":\"88888800100\",\"jmltagihan\":\"255000\",\"admin\":\"2500\",\"totaltag\":\"257500\",\"data\":{\"NO_VA\":\"8888800000100\",\"NAMA_PELANGGAN\":\"ANDI PRATAMA\",\"JML_BULAN\":\"01\",\"NO_TELEPON\":\"081300000002\",\"JUMLAH_PESERTA\":\"3\",\"TOTAL_SALDO\":\"0\",\"TOTAL_PREMI\":\"255000\",\"ID_TRANSAKSI\":\"B624C24D435243BB8549AB900D0AD3AA\"},\"infotext\":\"HARAP STRUK INI DISIMPAN SEBAGAI TANDA PEMBAYARAN YANG SAH.INFO LEBIH LANJUT HUB CALL CENTER BPJS Kesehatan 1500-400\",\"trxid\":\"A541E782D95F4FEC\"}";
            return tResponse;
        }
        
        // An unrecognised modul, such as lowercase "pln", returns null. sendGetHttpRequest passes
        // that null to the response log and back to its caller.
        return null;
    }
    
    /**
     * Uses a plain HttpURLConnection, so both http and https base URLs work here. As in
     * sendGetHttpsRequest, the message stream is appended to the base URL and only a 200 status
     * yields a body. When is-simulator is true, the connection is skipped and
     * constructSimulatorResponse supplies the text. The URL is still built and logged, so log
     * entries look the same in both modes.
     */
    public String sendGetHttpRequest(BillerRequest request) {
        String tResponse = "";

        String tBaseUrl
                = SystemConfig.getInstance()
                        .getNameSpace("conf/app-config")
                        .getNodeStringValue(cUrlKey, cPathKey);
        int timeout = SystemConfig.getInstance()
                .getNameSpace("conf/app-config")
                .getNodeIntValue(cUrlKey, cTimeOutKey);
        boolean isSimulator = SystemConfig.getInstance()
                .getNameSpace("conf/app-config")
                .getNodeBooleanValue(cMessageKey, cIsSimulatorKey );
        
        try {
            tBaseUrl = tBaseUrl.concat(request.getMessageStream());
            // The REQ row is queued before any connection is opened, so it is recorded even if the
            // call then fails. The RESP row is written only when no IOException occurs.
            logBillerMessage(tBaseUrl, "REQ", "");
            SystemLog.getLogger().writeLog(LogType.STREAM,"Biller REQUEST to HTTP : " + tBaseUrl);
            if (isSimulator) {
                tResponse = constructSimulatorResponse(request);    
            } else {
                URL tRequestHttp = new URL(tBaseUrl);
                HttpURLConnection tCon = (HttpURLConnection) tRequestHttp.openConnection();
                tCon.setDoInput(true);
                tCon.setDoOutput(true);
                tCon.setUseCaches(false);
                tCon.setReadTimeout(20000);
                tCon.setConnectTimeout(timeout);
                tCon.setRequestMethod("GET");

                tCon.setRequestProperty("Accept", "application/json");
                tCon.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0;Windows98;DigExt)");

                tCon.setRequestProperty("Content-length", String.valueOf(request.getMessageStream()));
                tCon.setRequestProperty("charset", "utf-8");
                tCon.setRequestProperty("Content-type", "application/json");

                byte[] postData = request.getMessageStream().getBytes();

                int postDataLength = postData.length;

                tCon.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                // Only 200 counts as success. Any other status leaves tResponse as "", and that
                // empty text is what the RESP row and the stream log record.
                int tRC = tCon.getResponseCode();
                if (tRC == HttpURLConnection.HTTP_OK) { //success
                    try (BufferedReader in = new BufferedReader(
                            new InputStreamReader(tCon.getInputStream()))) {
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = in.readLine()) != null) {
                            response.append(line);
                        }
                        tResponse = response.toString();
                    }
                }

                tCon.disconnect();
            }
            // The response row gets its own random transaction id, separate from the request row.
            // It runs on its own thread, so the two inserts may reach the database in either
            // order.
            logBillerMessage(tBaseUrl, "RESP", tResponse);
            SystemLog.getLogger().writeLog(LogType.STREAM,"Biller Response from " + tBaseUrl + ": " + tResponse);
        
        } catch (IOException e) {            
            SystemLog.getLogger().writeLog(LogType.ERROR, "Error Response from biller. " + getStackTraceMessage(e));
        }
        return tResponse;
    }

    /**
     * Flattens an exception into one log string: the message, then one indented entry per stack
     * frame in throw order. For example, message "Connection refused" with two frames gives
     * "[Exception: Connection refused ]\n  [Stack trace: (a.B:m:12)]\n  [Stack trace:
     * (c.D:n:34)]". Frames from the exception's cause are not included.
     */
    private static String getStackTraceMessage(Exception e) {
        StackTraceElement[] tElm = e.getStackTrace();
        String tValeMessage = "[Exception: " + e.getMessage() + " ]";
        for (StackTraceElement stackTraceElement : tElm) {

            String tClass = stackTraceElement.getClassName();
            String tMethode = stackTraceElement.getMethodName();

            // StackTraceElement reports a negative number when the line is unknown, and -2 for a
            // native method. Such values are printed as they are.
            int line = stackTraceElement.getLineNumber();
            String tFullMessage = "\n  [Stack trace: (" + tClass + ":" + tMethode + ":" + line + ")]";
            tValeMessage = tValeMessage.concat(tFullMessage);
        }
        return tValeMessage;
    }
    

    /**
     * Inserts one Biller_Log_Message row on a new thread that the caller does not wait for, so a
     * slow database does not delay the biller call. The row holds a random UUID as the transaction
     * id, pType ("REQ" or "RESP") as the command, the full URL as the request, the body text as
     * the stream ("" for requests), and the current SQL datetime from EZDate.
     */
    private void logBillerMessage(String url, String pType, String stream) {
            new Thread(() -> {
                try {
                    RecordEntry tmap = new RecordEntry();
                    tmap.createEntry(
                            Biller_Log_Message.TRANID.get(),
                            UUID.randomUUID().toString()
                    );
                    tmap.createEntry(Biller_Log_Message.COMAND.get(), pType);
                    tmap.createEntry(
                            Biller_Log_Message.REQUEST.get(),
                            url
                    );
                    tmap.createEntry(
                            Biller_Log_Message.STREAM.get(),
                            stream
                    );
                    tmap.createEntry(
                            Biller_Log_Message.TRANDATE.get(),
                            EZDate.SQLDATETIME.today()
                    );
                    // General.insertToDatabase writes the row into the table named by
                    // Biller_Log_Message.TABLENAME.
                    General.insertToDatabase(tmap, Biller_Log_Message.TABLENAME.get());
                } catch (SQLException ex) {
                    // An SQLException is only logged, and the caller never sees it. Any other
                    // exception ends this background thread without reaching the caller either.
                    SystemLog.getLogger().writeLog(LogType.ERROR, "Error Inser Log Message", ex);
                }

            }).start();

        }

}
