/*
 * Stand-in for the outside servers the program talks to, which cannot be had: the biller (direct
 * mode), the payment gateway (gateway mode) and the licence server (registration).
 *
 * It listens on 127.0.0.1 at the port of url/path in conf/app-config.xml and answers under that
 * path (e.g. /biller):
 *   GET  /biller?<message stream>        direct mode; hc is checked against the partner's cid/skey
 *   POST /biller + url/*-path (JSON)     gateway mode; the Basic credentials are checked
 *   GET  /biller + url/getsaldo-path     gateway mode; the deposit balance
 *   any  /biller + url/registrasi-path   licence server; always refuses
 * Every answer is computed from the request and the data file (default stubs/biller-data.json):
 * customers, bills, meters, products, prices and a deposit balance. State (inquiries, payments,
 * paid bills, the balance) lives in memory for the run.
 *
 * Start from the project root: java -cp <org.json jar> stubs/src/main/java/standin/BillerStandIn.java
 * or, after mvn compile: mvn -q -B exec:java -Dexec.mainClass=standin.BillerStandIn
 * Other files: -Dstandin.data=<data file> -Dstandin.config=<config file> (paths from the working folder).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BillerStandIn {

    /** State of one transaction, keyed by trxid. */
    private enum State { INQUIRED, PENDING, PAID, FAILED }

    private static class Trx {
        String trxid;
        String modul;
        /** The inquiry reply, with the trxid. */
        JSONObject inquiry;
        /** Amount taken from the deposit on payment. */
        long amount;
        /** Key of the bills this transaction pays (null for voucher and prepaid). */
        String billKey;
        boolean pendingFirst;
        State state = State.INQUIRED;
        /** The stored outcome that advice returns. */
        JSONObject outcome;
        /** The data-file entry the payment reply is built from. */
        JSONObject source;
    }

    private final JSONObject data;
    private final String basePath;
    private final Map<String, String[]> routes = new HashMap<>();
    private final String saldoPath;
    private final String registrasiPath;

    private long deposit;
    private final Map<String, Trx> trxs = new HashMap<>();
    /** bill key -> trxid that paid (or is paying) it. */
    private final Map<String, String> paidBills = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // System properties rather than arguments, so that arguments the pom may give to
        // mvn exec:java (the program's JavaFX options) are never taken for file names.
        String tData = System.getProperty("standin.data", "stubs/biller-data.json");
        String tConfig = System.getProperty("standin.config", "conf/app-config.xml");
        Map<String, String> tUrl = readUrlSection(new File(tConfig));
        URI tBase = URI.create(tUrl.get("path"));
        BillerStandIn tStandIn = new BillerStandIn(
                new JSONObject(new String(Files.readAllBytes(new File(tData).toPath()), StandardCharsets.UTF_8)),
                tBase.getPath(), tUrl);
        int tPort = tBase.getPort() > 0 ? tBase.getPort() : 80;
        HttpServer tServer = HttpServer.create(new InetSocketAddress("127.0.0.1", tPort), 0);
        tServer.createContext(tStandIn.basePath.isEmpty() ? "/" : tStandIn.basePath, tStandIn::handle);
        tServer.start();
        System.out.println("Biller stand-in on http://127.0.0.1:" + tPort + tStandIn.basePath
                + " (data " + tData + ", deposit " + tStandIn.deposit + ")");
    }

    BillerStandIn(JSONObject data, String basePath, Map<String, String> url) {
        this.data = data;
        this.basePath = basePath.endsWith("/") ? basePath.substring(0, basePath.length() - 1) : basePath;
        this.deposit = data.getLong("deposit");
        this.saldoPath = url.get("getsaldo-path");
        this.registrasiPath = url.get("registrasi-path");
        Map<String, String> tModules = Map.of("voucher", "ISI", "prepaid", "PRE", "postpaid", "PLN", "pdam", "PDAM", "mp", "GP");
        for (Map.Entry<String, String> e : url.entrySet()) {
            String[] tParts = e.getKey().split("-");
            if (tParts.length == 3 && tParts[2].equals("path") && tModules.containsKey(tParts[1])
                    && (tParts[0].equals("inq") || tParts[0].equals("pay") || tParts[0].equals("adv"))) {
                routes.put(e.getValue(), new String[]{tModules.get(tParts[1]), tParts[0].toUpperCase()});
            }
        }
    }

    /** The child elements of <url> in the config file, as key -> text. */
    private static Map<String, String> readUrlSection(File config) throws Exception {
        Element tRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config).getDocumentElement();
        Map<String, String> tMap = new LinkedHashMap<>();
        NodeList tChildren = tRoot.getElementsByTagName("url").item(0).getChildNodes();
        for (int i = 0; i < tChildren.getLength(); i++) {
            Node n = tChildren.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                tMap.put(n.getNodeName(), n.getTextContent().trim());
            }
        }
        return tMap;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        int tStatus = 200;
        JSONObject tReply;
        String tMethod = ex.getRequestMethod();
        String tSub = ex.getRequestURI().getPath().substring(basePath.length());
        try {
            if (tSub.equals(registrasiPath)) {
                tReply = refuseRegistration(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                tStatus = 403;
            } else if ((tSub.isEmpty() || tSub.equals("/")) && tMethod.equals("GET")) {
                tReply = direct(parseQuery(ex.getRequestURI().getRawQuery()));
            } else if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                tReply = error("EZ01", "Unauthorized: user/password gateway tidak valid");
                tStatus = 401;
            } else if (tSub.equals(saldoPath) && tMethod.equals("GET")) {
                tReply = saldo();
            } else if (routes.containsKey(tSub) && tMethod.equals("POST")) {
                String[] tRoute = routes.get(tSub);
                JSONObject tBody = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                tReply = process(tRoute[0], tRoute[1], fromJson(tBody), true);
            } else {
                tReply = error("EZ04", "Path tidak dikenal: " + tMethod + " " + ex.getRequestURI().getPath());
                tStatus = 404;
            }
        } catch (RuntimeException e) {
            tReply = error("EZ05", "Request tidak dapat diproses: " + e.getMessage());
            tStatus = 400;
        }
        System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + tMethod + " "
                + ex.getRequestURI().getPath() + " -> " + tReply.optString("rc") + " " + tReply.optString("rcm"));
        byte[] tBytes = tReply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(tStatus, tBytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(tBytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> tMap = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    tMap.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return tMap;
    }

    /** Gateway JSON keys to the direct-mode names used inside (voucherId -> voucherid, MSN -> msn). */
    private static Map<String, String> fromJson(JSONObject body) {
        Map<String, String> tMap = new HashMap<>();
        for (String k : body.keySet()) {
            tMap.put(k.toLowerCase(Locale.ROOT), String.valueOf(body.get(k)));
        }
        return tMap;
    }

    private boolean authorized(String header) {
        JSONObject p = data.getJSONObject("partner");
        String tExpected = "Basic " + Base64.getEncoder().encodeToString(
                (p.getString("userid") + ":" + p.getString("password")).getBytes(StandardCharsets.UTF_8));
        return tExpected.equals(header);
    }

    /** The licence server never registers a device. */
    private JSONObject refuseRegistration(String body) {
        String tWhy = body.contains("\"device\"")
                ? "perangkat tidak terdaftar pada server lisensi"
                : "data perangkat tidak ada";
        return error("0403", "Registrasi ditolak: " + tWhy);
    }

    private synchronized JSONObject saldo() {
        JSONObject r = new JSONObject();
        r.put("rc", "0000");
        r.put("rcm", "Saldo deposit RP " + rupiah(deposit));
        r.put("saldo", deposit);
        return r;
    }

    /** Direct mode: checks cid and hc, then handles the message like a gateway request. */
    private JSONObject direct(Map<String, String> q) {
        JSONObject p = data.getJSONObject("partner");
        String tCid = q.get("cid");
        if (tCid == null || !tCid.equals(p.getString("cid"))) {
            return error("0031", "CID tidak terdaftar: " + tCid);
        }
        String tDt = q.get("dt");
        if (tDt == null || q.get("hc") == null || !sha256(tCid + tDt + p.getString("skey")).equalsIgnoreCase(q.get("hc"))) {
            return error("0030", "HC tidak valid");
        }
        String tModul = q.get("modul");
        String tComand = q.get("comand") == null ? "" : q.get("comand").toUpperCase();
        if (!List.of("ISI", "PRE", "PLN", "PDAM", "GP").contains(tModul) || !List.of("INQ", "PAY", "ADV").contains(tComand)) {
            return error("0040", "Modul/comand tidak dikenal: " + tModul + "/" + tComand);
        }
        if (q.get("trxid") == null || q.get("trxid").isEmpty()) {
            return error("0030", "trxid kosong");
        }
        return process(tModul, tComand, q, false);
    }

    // ------------------------------------------------------------------ transactions

    private synchronized JSONObject process(String modul, String phase, Map<String, String> in, boolean gateway) {
        String tTrxid = in.get("trxid");
        if (phase.equals("INQ")) {
            if (gateway) {
                tTrxid = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
            } else if (trxs.containsKey(tTrxid) && trxs.get(tTrxid).state != State.INQUIRED) {
                return error("0094", "trxid " + tTrxid + " sudah dipakai");
            }
            Trx t = new Trx();
            t.trxid = tTrxid;
            t.modul = modul;
            JSONObject r = inquiry(t, in);
            if (r.getString("rc").equals("0000")) {
                r.put("trxid", tTrxid);
                t.inquiry = r;
                trxs.put(tTrxid, t);
            }
            return r;
        }
        Trx t = tTrxid == null ? null : trxs.get(tTrxid);
        if (t == null || !t.modul.equals(modul)) {
            return error("0012", "Transaksi tidak ditemukan: trxid " + tTrxid);
        }
        if (phase.equals("PAY")) {
            if (t.state != State.INQUIRED) {
                return known(t, "0094", "Transaksi " + t.trxid + " sudah diproses");
            }
            if (t.billKey != null && paidBills.containsKey(t.billKey)) {
                return known(t, "0088", "Tagihan sudah terbayar");
            }
            JSONObject tBody = payment(t);
            if (t.pendingFirst) {
                // Held by the biller: the answer is "pending" until an advice settles it.
                t.state = State.PENDING;
                t.outcome = tBody;
                if (t.billKey != null) {
                    paidBills.put(t.billKey, t.trxid);
                }
                JSONObject r = copy(tBody);
                r.put("status", "PENDING");
                r.put("rc", "0068");
                r.put("rcm", "Transaksi pending, lakukan advice");
                return r;
            }
            return settle(t, tBody);
        }
        // ADV
        switch (t.state) {
            case PENDING:
                if (t.billKey != null) {
                    paidBills.remove(t.billKey);
                }
                JSONObject r = settle(t, t.outcome);
                if (!r.getString("rc").equals("0000")) {
                    t.state = State.FAILED;
                    t.outcome = r;
                }
                return copy(r);
            case PAID:
            case FAILED:
                return copy(t.outcome);
            default:
                return known(t, "0012", "Belum ada pembayaran untuk trxid " + t.trxid);
        }
    }

    /** Takes the amount from the deposit and records the paid outcome. */
    private JSONObject settle(Trx t, JSONObject body) {
        if (deposit < t.amount) {
            return known(t, "0051", "Saldo deposit tidak mencukupi (saldo RP " + rupiah(deposit) + ", perlu RP " + rupiah(t.amount) + ")");
        }
        deposit -= t.amount;
        if (t.billKey != null) {
            paidBills.put(t.billKey, t.trxid);
        }
        t.state = State.PAID;
        t.outcome = copy(body);
        t.outcome.put("saldo", deposit);
        return copy(t.outcome);
    }

    /** An error about a known transaction: it still carries the inquiry's fields (amounts). */
    private JSONObject known(Trx t, String rc, String rcm) {
        JSONObject r = copy(t.inquiry);
        r.remove("text");
        r.put("status", "FAILED");
        r.put("rc", rc);
        r.put("rcm", rcm);
        return r;
    }

    private static JSONObject error(String rc, String rcm) {
        JSONObject r = new JSONObject();
        r.put("status", "FAILED");
        r.put("rc", rc);
        r.put("rcm", rcm);
        return r;
    }

    private static JSONObject success(String rcm) {
        JSONObject r = new JSONObject();
        r.put("status", "SUCCESS");
        r.put("rc", "0000");
        r.put("rcm", rcm);
        return r;
    }

    private static JSONObject copy(JSONObject o) {
        return new JSONObject(o.toString());
    }

    // ------------------------------------------------------------------ inquiry per module

    private JSONObject inquiry(Trx t, Map<String, String> in) {
        switch (t.modul) {
            case "ISI":
                return inquiryVoucher(t, in);
            case "PRE":
                return inquiryPrepaid(t, in);
            case "PLN":
                return inquiryPostpaid(t, in);
            case "PDAM":
                return inquiryPdam(t, in);
            default:
                return inquiryMultiPayment(t, in);
        }
    }

    private JSONObject inquiryVoucher(Trx t, Map<String, String> in) {
        JSONObject v = data.getJSONObject("voucher");
        String tId = in.getOrDefault("voucherid", "").toUpperCase();
        if (!v.getJSONObject("products").has(tId)) {
            return error("0014", "Produk voucher tidak ditemukan: " + tId);
        }
        JSONObject p = v.getJSONObject("products").getJSONObject(tId);
        String tNomor = in.getOrDefault("tujuan", "").replaceAll("[^0-9]", "");
        if (tNomor.startsWith("62")) {
            tNomor = "0" + tNomor.substring(2);
        }
        boolean tPrefixOk = false;
        for (Object prefix : v.getJSONObject("prefixes").getJSONArray(p.getString("provider"))) {
            tPrefixOk |= tNomor.startsWith(prefix.toString());
        }
        if (tNomor.length() < 10 || tNomor.length() > 13 || !tPrefixOk) {
            return error("0014", "Nomor " + in.get("tujuan") + " tidak sesuai operator produk " + tId);
        }
        t.amount = p.getLong("harga");
        t.pendingFirst = v.getJSONArray("pending").toList().contains(tNomor);
        t.source = p;
        JSONObject r = success("[0] Cek Tagihan Sukses");
        r.put("refnum", refnum(t));
        r.put("voucherid", tId);
        r.put("nomor", tNomor);
        r.put("nominal", p.getLong("nominal"));
        r.put("harga", p.getLong("harga"));
        r.put("text", "Cek pulsa " + tId + " untuk nomor " + tNomor + " dengan nominal " + rupiah(p.getLong("nominal"))
                + ", harga RP " + rupiah(p.getLong("harga")));
        return r;
    }

    private JSONObject inquiryPrepaid(Trx t, Map<String, String> in) {
        JSONObject pre = data.getJSONObject("prepaid");
        String tNo = in.getOrDefault("msn", "").trim();
        JSONObject tMeters = pre.getJSONObject("meters");
        String tMsn = null;
        for (String msn : tMeters.keySet()) {
            if (msn.equals(tNo) || tMeters.getJSONObject(msn).getString("idpel").equals(tNo)) {
                tMsn = msn;
            }
        }
        if (tMsn == null) {
            return error("0014", "Nomor meter/ID pelanggan tidak ditemukan: " + tNo);
        }
        String tNominalText = in.getOrDefault("nominal", "").replaceAll("[^0-9]", "");
        long tNominal = tNominalText.isEmpty() ? -1 : Long.parseLong(tNominalText);
        boolean tDenomOk = false;
        for (int i = 0; i < pre.getJSONArray("denominations").length(); i++) {
            tDenomOk |= pre.getJSONArray("denominations").getLong(i) == tNominal;
        }
        if (!tDenomOk) {
            return error("0013", "Nominal tidak tersedia: " + in.get("nominal"));
        }
        JSONObject m = tMeters.getJSONObject(tMsn);
        long tAdmin = pre.getLong("admin");
        t.amount = tNominal + tAdmin;
        t.pendingFirst = m.optBoolean("pending");
        t.source = m;
        JSONObject r = success("[0] Cek Tagihan Sukses");
        r.put("refnum", refnum(t));
        r.put("msn", tMsn);
        r.put("subid", m.getString("idpel"));
        r.put("nama", m.getString("nama"));
        r.put("tarif", m.getString("tarif") + "/" + m.getInt("daya"));
        r.put("admin", tAdmin);
        r.put("nominal", tNominal);
        r.put("harga", tNominal + tAdmin);
        r.put("unsold", m.getInt("unsold"));
        r.put("denomunsold", m.getInt("unsold") > 0 ? rupiah(tNominal) : "");
        r.put("text", "NO METER " + tMsn + "\nIDPEL " + m.getString("idpel") + "\n" + m.getString("nama") + "\n"
                + m.getString("tarif") + "/" + m.getInt("daya") + " VA\nNOMINAL RP " + rupiah(tNominal)
                + "\nADM RP " + rupiah(tAdmin) + "\nTOTAL RP " + rupiah(tNominal + tAdmin) + "\n");
        return r;
    }

    private JSONObject inquiryPostpaid(Trx t, Map<String, String> in) {
        JSONObject post = data.getJSONObject("postpaid");
        String tIdpel = in.getOrDefault("idpel", "").trim();
        if (!post.getJSONObject("customers").has(tIdpel)) {
            return error("0014", "ID pelanggan tidak ditemukan: " + tIdpel);
        }
        t.billKey = "PLN:" + tIdpel;
        if (paidBills.containsKey(t.billKey)) {
            return error("0088", "Tagihan " + tIdpel + " sudah terbayar");
        }
        JSONObject c = post.getJSONObject("customers").getJSONObject(tIdpel);
        JSONArray tBills = c.getJSONArray("bills");
        long tTagihan = 0;
        long tDenda = 0;
        List<String> tBlth = new ArrayList<>();
        for (int i = 0; i < tBills.length(); i++) {
            JSONObject b = tBills.getJSONObject(i);
            tTagihan += b.getLong("tagihan") + b.getLong("denda");
            tDenda += b.getLong("denda");
            tBlth.add(b.getString("blth"));
        }
        long tAdmin = post.getLong("adminPerBill") * tBills.length();
        t.amount = tTagihan + tAdmin;
        t.pendingFirst = c.optBoolean("pending");
        t.source = c;
        String tTarif = c.getString("tarif") + "/" + c.getInt("daya");
        JSONObject r = success("[0] CEK TAGIHAN SUKSES ke:" + tIdpel + " refnum:" + refnum(t));
        r.put("refnum", refnum(t));
        r.put("subid", tIdpel);
        r.put("nama", c.getString("nama"));
        r.put("bulan", tBills.length() + " BLN");
        r.put("blth", String.join(",", tBlth));
        r.put("tarif", tTarif);
        r.put("admin", tAdmin);
        r.put("tagihan", tTagihan);
        r.put("denda", tDenda);
        r.put("ppn", post.getLong("ppn"));
        r.put("total", tTagihan + tAdmin);
        r.put("text", tIdpel + "\n" + c.getString("nama") + "\n" + tTarif + "\n" + tBills.length() + " BLN\n"
                + String.join(",", tBlth) + "\nRP TAG PLN RP " + rupiah(tTagihan) + "\nADM RP " + rupiah(tAdmin)
                + "\nTOTAL RP " + rupiah(tTagihan + tAdmin) + "\n");
        return r;
    }

    private JSONObject inquiryPdam(Trx t, Map<String, String> in) {
        JSONObject tBillers = data.getJSONObject("pdam").getJSONObject("billers");
        String tBiller = null;
        for (String code : tBillers.keySet()) {
            if (code.equalsIgnoreCase(in.getOrDefault("biller", "").trim())) {
                tBiller = code;
            }
        }
        if (tBiller == null) {
            return error("0014", "Biller PDAM tidak dikenal: " + in.get("biller"));
        }
        JSONObject b = tBillers.getJSONObject(tBiller);
        String tIdpel = in.getOrDefault("idpel", "").trim();
        if (!b.getJSONObject("customers").has(tIdpel)) {
            return error("0014", "ID pelanggan " + tIdpel + " tidak ditemukan di " + tBiller);
        }
        t.billKey = "PDAM:" + tBiller + ":" + tIdpel;
        if (paidBills.containsKey(t.billKey)) {
            return error("0088", "Tagihan " + tIdpel + " sudah terbayar");
        }
        JSONObject c = b.getJSONObject("customers").getJSONObject(tIdpel);
        JSONArray tBills = c.getJSONArray("bills");
        long tBill = 0;
        List<String> tPeriods = new ArrayList<>();
        for (int i = 0; i < tBills.length(); i++) {
            tBill += tBills.getJSONObject(i).getLong("amount") + tBills.getJSONObject(i).getLong("penalty");
            tPeriods.add(tBills.getJSONObject(i).getString("period"));
        }
        long tAdmin = b.getLong("admin") * tBills.length();
        t.amount = tBill + tAdmin;
        t.pendingFirst = c.optBoolean("pending");
        t.source = c;
        JSONObject r = success("[0] Cek Tagihan Sukses");
        r.put("refnum", refnum(t));
        r.put("biller", tBiller);
        r.put("subid", tIdpel);
        r.put("name", c.getString("name"));
        r.put("totalperiod", tBills.length() + " BLN");
        r.put("billperiod", String.join("|", tPeriods));
        r.put("billtotal", tBill);
        r.put("admincharge", tAdmin);
        r.put("transamount", tBill + tAdmin);
        r.put("text", tIdpel + "\n" + c.getString("name") + "\n" + tBills.length() + " BLN\n" + String.join("|", tPeriods)
                + "\nRP TAG PDAM RP " + rupiah(tBill) + "\nADM RP " + rupiah(tAdmin) + "\nTOTAL RP " + rupiah(tBill + tAdmin) + "\n");
        return r;
    }

    private JSONObject inquiryMultiPayment(Trx t, Map<String, String> in) {
        JSONObject tBillers = data.getJSONObject("mp").getJSONObject("billers");
        String tBiller = in.getOrDefault("biller", "").trim().toUpperCase();
        if (!tBillers.has(tBiller)) {
            return error("0014", "Biller tidak dikenal: " + in.get("biller"));
        }
        JSONObject b = tBillers.getJSONObject(tBiller);
        String tInput1 = in.getOrDefault("input1", "").trim();
        if (!b.getJSONObject("participants").has(tInput1)) {
            return error("0014", "ID pelanggan " + tInput1 + " tidak ditemukan di " + tBiller);
        }
        t.billKey = "GP:" + tBiller + ":" + tInput1;
        if (paidBills.containsKey(t.billKey)) {
            return error("0088", "Tagihan " + tInput1 + " sudah terbayar");
        }
        JSONObject p = b.getJSONObject("participants").getJSONObject(tInput1);
        long tPremi = p.getLong("premi") * p.getInt("JUMLAH_PESERTA") * p.getInt("bulan");
        long tTagihan = Math.max(0, tPremi - p.getLong("saldo"));
        long tAdmin = b.getLong("admin");
        t.amount = tTagihan + tAdmin;
        t.pendingFirst = p.optBoolean("pending");
        t.source = b;
        JSONObject d = new JSONObject();
        d.put("NO_VA", p.getString("NO_VA"));
        d.put("NAMA_PELANGGAN", p.getString("NAMA_PELANGGAN"));
        d.put("JML_BULAN", String.format("%02d", p.getInt("bulan")));
        d.put("NO_TELEPON", p.getString("NO_TELEPON"));
        d.put("JUMLAH_PESERTA", String.valueOf(p.getInt("JUMLAH_PESERTA")));
        d.put("TOTAL_SALDO", String.valueOf(p.getLong("saldo")));
        d.put("TOTAL_PREMI", String.valueOf(tPremi));
        d.put("ID_TRANSAKSI", sha256("ID" + t.trxid + tInput1).substring(0, 32).toUpperCase());
        JSONObject r = success("[0] Cek Tagihan Sukses ke:" + tInput1 + " refnum:" + refnum(t));
        r.put("refnum", refnum(t));
        r.put("biller", tBiller);
        r.put("input1", tInput1);
        r.put("jmltagihan", tTagihan);
        r.put("admin", tAdmin);
        r.put("totaltag", tTagihan + tAdmin);
        r.put("data", d);
        r.put("text", "INFORMASI TAGIHAN " + b.getString("nama") + "\nID PEL:" + tInput1 + "\n" + p.getString("NAMA_PELANGGAN")
                + "\nTOTAL RP " + rupiah(tTagihan + tAdmin) + "\n");
        return r;
    }

    // ------------------------------------------------------------------ payment reply per module

    /** The reply of a successful payment, built from the stored inquiry. */
    private JSONObject payment(Trx t) {
        JSONObject q = t.inquiry;
        Date tNow = new Date();
        String tStamp = new SimpleDateFormat("dd/MM/yy HH:mm").format(tNow);
        String tDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tNow);
        JSONObject r = copy(q);
        String tRef = q.getString("refnum");
        switch (t.modul) {
            case "ISI": {
                String tSn = sha256("SN" + t.trxid + q.getString("nomor")).substring(0, 19).toUpperCase();
                r.put("rcm", "[0] Pembayaran Sukses ke:" + q.getString("nomor"));
                r.put("tanggal", tDate);
                r.put("serialnumber", tSn);
                r.put("text", "Isi pulsa " + q.getString("voucherid") + " berhasil untuk nomor " + q.getString("nomor")
                        + " sebesar " + rupiah(q.getLong("nominal")) + ", SN " + tSn + ", refnum " + tRef + " pada tgl " + tStamp);
                break;
            }
            case "PRE": {
                JSONObject m = t.source;
                String tToken = token(t.trxid + q.getString("msn"));
                String tKwh = BigDecimal.valueOf(q.getLong("nominal"))
                        .divide(BigDecimal.valueOf(m.getDouble("rpPerKwh")), 2, RoundingMode.HALF_UP).toPlainString();
                r.put("rcm", "[0] PEMBAYARAN SUKSES ke:" + q.getString("msn") + " refnum:" + tRef);
                r.put("tanggal", tDate);
                r.put("idpel", q.getString("subid"));
                r.put("tarifdaya", q.getString("tarif"));
                r.put("jmlkwh", tKwh);
                r.put("token", tToken);
                r.put("rptoken", q.getLong("nominal"));
                r.put("info", data.getJSONObject("prepaid").getString("info"));
                r.put("text", tStamp + " " + tRef + " " + q.getString("nama") + " " + q.getString("msn") + " "
                        + q.getString("subid") + " " + q.getString("tarif") + " VA RP " + rupiah(q.getLong("harga"))
                        + " KWH " + tKwh + " STROOM/TOKEN " + tToken.replace("-", " ") + " ADM " + rupiah(q.getLong("admin")));
                break;
            }
            case "PLN": {
                JSONObject c = t.source;
                long tKwh = 0;
                for (Object b : c.getJSONArray("bills")) {
                    tKwh += ((JSONObject) b).getLong("kwh");
                }
                long tStart = c.getLong("meterStart");
                r.put("rcm", "[0] PEMBAYARAN SUKSES ke:" + q.getString("subid") + " refnum:" + tRef);
                r.put("date", tDate);
                r.put("standmeter", String.format("%08d-%08d", tStart, tStart + tKwh));
                r.put("info1", data.getJSONObject("postpaid").getString("info1"));
                r.put("info2", data.getJSONObject("postpaid").getString("info2"));
                r.put("text", tStamp + "\n" + tRef + "\n" + q.getString("subid") + "\n" + q.getString("nama") + "\n"
                        + q.getString("tarif") + "\nBLN " + q.getString("blth") + "\nRP " + rupiah(q.getLong("tagihan"))
                        + "\nADM RP " + rupiah(q.getLong("admin")) + "\nTOTAL RP " + rupiah(q.getLong("total")) + "\nSUKSES");
                break;
            }
            case "PDAM": {
                JSONObject c = t.source;
                long tUsage = 0;
                long tPenalty = 0;
                for (Object b : c.getJSONArray("bills")) {
                    tUsage += ((JSONObject) b).getLong("usage");
                    tPenalty += ((JSONObject) b).getLong("penalty");
                }
                JSONObject b = data.getJSONObject("pdam").getJSONObject("billers").getJSONObject(q.getString("biller"));
                r.put("rcm", "[0] Pembayaran Sukses ke:" + q.getString("subid") + " refnum:" + tRef);
                r.put("dt", tDate);
                r.put("subsegmen", c.getString("segmen"));
                r.put("mtrstr", c.getLong("meterStart"));
                r.put("mtrend", c.getLong("meterStart") + tUsage);
                r.put("billmonth", q.getString("billperiod"));
                r.put("billpdam", q.getLong("billtotal") - tPenalty);
                r.put("penalty", tPenalty);
                r.put("info", b.getString("info"));
                r.put("text", "BLN " + q.getString("billperiod") + "\nRP " + rupiah(q.getLong("billtotal"))
                        + "\nADM RP " + rupiah(q.getLong("admincharge")) + "\nTOTAL RP " + rupiah(q.getLong("transamount")) + "\nSUKSES");
                break;
            }
            default: {
                JSONObject b = t.source;
                r.put("rcm", "[0] Pembayaran Sukses ke:" + q.getString("input1") + " refnum:" + tRef);
                r.put("infotext", b.getString("info"));
                r.put("text", "PEMBAYARAN SUKSES " + b.getString("nama") + "\n" + tStamp + "\nID PEL:" + q.getString("input1")
                        + "\nTOTAL RP " + rupiah(q.getLong("totaltag")) + "\n");
                break;
            }
        }
        return r;
    }

    // ------------------------------------------------------------------ helpers

    private static String refnum(Trx t) {
        return sha256("REF" + t.modul + t.trxid).substring(0, 32).toUpperCase();
    }

    /** 20 digits in groups of four, e.g. 6946-0296-6181-2765-8947, derived from the seed. */
    private static String token(String seed) {
        String tHex = sha256("TOKEN" + seed);
        StringBuilder tToken = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            if (i > 0 && i % 4 == 0) {
                tToken.append('-');
            }
            tToken.append(Integer.parseInt(tHex.substring(i * 2, i * 2 + 2), 16) % 10);
        }
        return tToken.toString();
    }

    private static String rupiah(long amount) {
        DecimalFormatSymbols tSymbols = new DecimalFormatSymbols(Locale.ROOT);
        tSymbols.setGroupingSeparator('.');
        return new DecimalFormat("#,##0", tSymbols).format(amount);
    }

    private static String sha256(String text) {
        try {
            StringBuilder tHex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                tHex.append(String.format("%02x", b));
            }
            return tHex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
