/*
 * Checks both wire forms of each request kind against hand-built expectations: voucher, PLN
 * prepaid, PLN postpaid, PDAM and MP, each with an inquiry and a payment. The inquiries are shared
 * static objects filled once. Each payment is built from its inquiry, so every case can compare
 * the trxid against the inquiry's. The expected stream's hash is recomputed from the dt the stream
 * itself carries, because dt changes from run to run.
 */
package app.melsato.controller.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.melsato.controller.message.mp.MPInquiryRequest;
import app.melsato.controller.message.mp.MPPaymentRequest;
import app.melsato.controller.message.pdam.PdamInquiryRequest;
import app.melsato.controller.message.pdam.PdamPaymentRequest;
import app.melsato.controller.message.plnpospaid.PLNPostPaidPaymentRequest;
import app.melsato.controller.message.plnpospaid.PLNPostpaidInquiryRequest;
import app.melsato.controller.message.plnprepaid.PlnPrepaidInquiryRequest;
import app.melsato.controller.message.plnprepaid.PlnPrepaidPaymentRequest;
import app.melsato.controller.message.voucher.VoucherInquiryRequest;
import app.melsato.controller.message.voucher.VoucherPaymentRequest;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The two forms of every request kind: the signed message stream of direct mode (cid of
 * conf/app-config.xml, dt, hc = hex SHA-256 of cid + dt + skey, modul, comand, trxid, then the
 * kind's own fields) and the JSON posted to the gateway. Payments carry their
 * inquiry's trxid and fields.
 */
class BillerRequestTest {

    /**
     * Constructors take the comand first and the modul second, as the arguments below show:
     * ("INQ", "ISI") is modul ISI, comand INQ.
     */
    private static final VoucherInquiryRequest VOUCHER = new VoucherInquiryRequest("INQ", "ISI");
    private static final PlnPrepaidInquiryRequest PREPAID = new PlnPrepaidInquiryRequest("INQ", "PRE");
    private static final PLNPostpaidInquiryRequest POSTPAID = new PLNPostpaidInquiryRequest("INQ", "PLN");
    private static final PdamInquiryRequest PDAM = new PdamInquiryRequest("INQ", "PDAM");
    private static final MPInquiryRequest MP = new MPInquiryRequest("INQ", "GP");

    static {
        // The space and '&' check encoding: the expected stream has "0812+3456%267", while the
        // JSON keeps the raw text.
        VOUCHER.setTujuan("0812 3456&7");
        VOUCHER.setVoucherId("TN25");
        PREPAID.setMSN("14012345678");
        PREPAID.setNominal("20000");
        POSTPAID.setIdpel("532110000113");
        PDAM.setBiller("AETRA");
        PDAM.setIdpel("1231200");
        // Only PDAM sets detail; the postpaid stream and JSON are expected to carry detail=false.
        PDAM.setDetail(true);
        MP.setBiller("BPJS");
        MP.setInput1("88888800100");
    }

    static Stream<Arguments> requests() {
        VoucherPaymentRequest vPay = new VoucherPaymentRequest("PAY", "ISI");
        // Given in exponent form, but the expected JSON has "harga" as the plain string "25300".
        // The prepaid price is expected as the number 22500.
        vPay.setInqRequest(VOUCHER, new BigDecimal("2.53E+4"));
        PlnPrepaidPaymentRequest prePay = new PlnPrepaidPaymentRequest("PAY", "PRE");
        prePay.setInquiryReq(PREPAID, new BigDecimal("22500"));
        PLNPostPaidPaymentRequest postPay = new PLNPostPaidPaymentRequest("PAY", "PLN");
        postPay.setInqReq(POSTPAID);
        // Built from a double, yet expected as a plain 358270 in both forms.
        postPay.setAmount(new BigDecimal(358270.0));
        PdamPaymentRequest pdamPay = new PdamPaymentRequest("PAY", "PDAM");
        pdamPay.setInqRequest(PDAM, new BigDecimal("259500"));
        MPPaymentRequest mpPay = new MPPaymentRequest("PAY", "GP");
        mpPay.setInquiryReq(MP);
        mpPay.setAmount(new BigDecimal("128500"));
        String v = "&tujuan=0812+3456%267&voucherid=TN25";
        String vJson = "\"tujuan\":\"0812 3456&7\",\"voucherId\":\"TN25\"";
        String pre = "&msn=14012345678&nominal=20000";
        String preJson = "\"MSN\":\"14012345678\",\"nominal\":\"20000\"";
        String post = "&idpel=532110000113&detail=false";
        String postJson = "\"idpel\":\"532110000113\",\"detail\":false";
        String pdam = "&biller=AETRA&idpel=1231200&detail=true";
        String pdamJson = "\"biller\":\"AETRA\",\"idpel\":\"1231200\",\"detail\":true";
        String mp = "&biller=BPJS&input1=88888800100";
        String mpJson = "\"biller\":\"BPJS\",\"input1\":\"88888800100\"";
        return Stream.of(
                Arguments.of(VOUCHER, VOUCHER, "ISI", "INQ", v, vJson),
                Arguments.of(vPay, VOUCHER, "ISI", "PAY", v, vJson + ",\"harga\":\"25300\""),
                Arguments.of(PREPAID, PREPAID, "PRE", "INQ", pre, preJson),
                Arguments.of(prePay, PREPAID, "PRE", "PAY", pre, preJson + ",\"harga\":22500"),
                Arguments.of(POSTPAID, POSTPAID, "PLN", "INQ", post, postJson),
                Arguments.of(postPay, POSTPAID, "PLN", "PAY", post + "&amount=358270", postJson + ",\"amount\":358270"),
                Arguments.of(PDAM, PDAM, "PDAM", "INQ", pdam, pdamJson),
                Arguments.of(pdamPay, PDAM, "PDAM", "PAY", pdam + "&amount=259500", pdamJson + ",\"amount\":259500"),
                Arguments.of(MP, MP, "GP", "INQ", mp, mpJson),
                Arguments.of(mpPay, MP, "GP", "PAY", mp + "&amount=128500", mpJson + ",\"amount\":128500"));
    }

    @ParameterizedTest(name = "{2} {3}")
    @MethodSource("requests")
    void streamAndJsonOfEachKind(BillerRequest request, BillerRequest inquiry, String modul, String comand, String fields,
            String json) throws Exception {
        String trxid = inquiry.getTrxid();
        // Sixteen uppercase hex characters.
        assertTrue(trxid.matches("[0-9A-F]{16}"), trxid);
        assertEquals(trxid, request.getTrxid());

        String stream = request.getMessageStream();
        assertTrue(stream.matches("\\?cid=OUTLET01&dt=\\d{14}&hc=[0-9a-f]{64}&.*"), stream);
        // The 14-digit dt always starts at index 17, right after "?cid=OUTLET01&dt=", which is 17
        // characters long.
        String dt = stream.substring(17, 31);
        // Lowercase hex SHA-256 of cid + dt + "outlet-secret", the same order the stream's hc must
        // use.
        String hc = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest(("OUTLET01" + dt + "outlet-secret").getBytes(StandardCharsets.UTF_8)));
        // The whole stream must match exactly, so any change in field order or encoding fails
        // here.
        assertEquals("?cid=OUTLET01&dt=" + dt + "&hc=" + hc + "&modul=" + modul + "&comand=" + comand + "&trxid=" + trxid + fields,
                stream);

        // The JSON uses the key "command", while the stream uses "comand".
        JSONObject expected = new JSONObject("{\"command\":\"" + comand + "\",\"modul\":\"" + modul + "\",\"trxid\":\"" + trxid + "\","
                + json + "}");
        // `similar` ignores key order, so only the keys and values are compared.
        assertTrue(expected.similar(request.getJsonMessage()), request.getJsonMessage().toString());
    }
}
