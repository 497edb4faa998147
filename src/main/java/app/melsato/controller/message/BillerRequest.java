package app.melsato.controller.message;

import app.melsato.controller.handler.AbstractHandler;
import co.id.eazy.system.config.SystemConfig;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Base of every biller message. It carries the comand (INQ, PAY or ADV), the modul (ISI, PRE, PLN,
 * PDAM or GP) and the trxid, and builds both forms of the message: the query string sent to the
 * biller in direct mode and the JSON object posted to the gateway.
 */
public abstract class BillerRequest
{
    private final String comand;
    private final String modul;
    private String trxid;

    /**
     * Direct mode: the request gives itself a trxid of 16 upper-case hex characters, because the
     * biller echoes the trxid it receives.
     */
    public BillerRequest(String comand, String modul)
    {
        this(comand, modul, false);
    }

    /**
     * With isToGateway true the trxid stays unset until the gateway's inquiry reply gives one.
     */
    public BillerRequest(String comand, String modul, boolean isToGateway)
    {
        this.comand = comand;
        this.modul = modul;
        if (!isToGateway) {
            // randomUUID is version 4, so the 13th character here is always "4" and 60 of the 64
            // bits are random, for example "00AD6468CD814731".
            this.trxid = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
        }
    }

    public String getComand()
    {
        return comand;
    }

    public String getModul()
    {
        return modul;
    }

    public String getTrxid()
    {
        return trxid;
    }

    public void setTrxid(String trxid)
    {
        this.trxid = trxid;
    }

    /**
     * The query string appended to url/path, for example
     * "?cid=OUTLET01&dt=20211215204218&hc=<sha-256 hex>&modul=ISI&comand=INQ&trxid=00AD6468CD814731".
     * hc is the lower-case hex SHA-256 of cid + dt + the message/skey setting, so the secret is
     * never sent. Subclasses append their own fields with param().
     */
    public String getMessageStream()
    {
        String tCid = SystemConfig.getInstance().getNameSpace("conf/app-config")
                .getNodeStringValue(AbstractHandler.cMessageKey, AbstractHandler.cCIDKey);
        String tSkey = SystemConfig.getInstance().getNameSpace("conf/app-config")
                .getNodeStringValue(AbstractHandler.cMessageKey, AbstractHandler.cSkeyKey);
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. The 14 digits
        // use the server's default time zone, for example 20211215204218.
        String tDt = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // cid is added without param() because it is the first pair and must follow "?" instead of
        // "&".
        return "?" + AbstractHandler.cCidKey + "=" + encode(tCid)
                + param(AbstractHandler.cdtKey, tDt)
                + param(AbstractHandler.cHcKey, hash(tCid + tDt + tSkey))
                + param(AbstractHandler.cModulKey, modul)
                + param(AbstractHandler.cComandKey, comand)
                + param(AbstractHandler.cTrxIDKey, trxid);
    }

    /**
     * A new object on every call, for example {"command":"INQ","modul":"ISI"}; trxid is added once
     * it is set. Subclasses put their own fields on top of it.
     */
    public JSONObject getJsonMessage()
    {
        JSONObject tJson = new JSONObject();
        tJson.put("command", comand);
        tJson.put("modul", modul);
        tJson.put("trxid", trxid);
        return tJson;
    }

    /**
     * "&key=value" with the value URL-encoded, or "" when the value is null.
     */
    protected static String param(String key, Object value)
    {
        return (value == null) ? "" : "&" + key + "=" + encode(value.toString());
    }

    private static String encode(String value)
    {
        // Form encoding: a space becomes "+" and "/" becomes "%2F".
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }

    private static String hash(String text)
    {
        try {
            byte[] tDigest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder tHex = new StringBuilder();
            for (byte b : tDigest) {
                // %02x prints a byte unsigned and with a leading zero, so -1 gives "ff" and 5
                // gives "05". The 32 digest bytes give 64 characters.
                tHex.append(String.format("%02x", b));
            }
            return tHex.toString();
        } catch (NoSuchAlgorithmException ex) {
            // Every Java runtime provides SHA-256.
            throw new IllegalStateException(ex);
        }
    }
}
