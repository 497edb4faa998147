package app.melsato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.melsato.controller.handler.BillerJSONMessageHandler;
import app.melsato.controller.message.mp.MPAdviceRequest;
import app.melsato.controller.message.mp.MPInquiryRequest;
import app.melsato.controller.message.mp.MPPaymentRequest;
import app.melsato.controller.message.pdam.PdamAdviceRequest;
import app.melsato.controller.message.pdam.PdamInquiryRequest;
import app.melsato.controller.message.pdam.PdamPaymentRequest;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rc branches of the direct-mode handler, its answer when nothing comes back, and the simulator. */
class BillerHandlerTest extends FxHarness {

    /**
     * JUnit Jupiter makes a new test instance for each test method by default, so each test gets a
     * fresh handler.
     */
    private final BillerJSONMessageHandler handler = new BillerJSONMessageHandler();

    @AfterEach
    void close() throws Exception {
        restoreConfig();
        closeAll();
    }

    private static PdamInquiryRequest inquiry(String biller, String idpel) {
        PdamInquiryRequest inq = new PdamInquiryRequest("INQ", "PDAM");
        inq.setBiller(biller);
        inq.setIdpel(idpel);
        return inq;
    }

    private static PdamPaymentRequest payment(PdamInquiryRequest inq) {
        PdamPaymentRequest pay = new PdamPaymentRequest("PAY", "PDAM");
        // The payment carries the inquiry object itself, so calling this twice on one inquiry pays
        // the same bill twice.
        pay.setInqRequest(inq);
        return pay;
    }

    /** Points url/path at a local port where nothing listens. */
    private static void closedPort() throws Exception {
        // Port 0 lets the system pick a free port; the socket closes when the try ends, so nothing
        // listens there and connections are refused. setConfig rewrites every path element in the
        // file, not just one section's.
        try (ServerSocket socket = new ServerSocket(0)) {
            setConfig("path", "http://127.0.0.1:" + socket.getLocalPort() + "/biller");
        }
    }

    @Test
    void onlySuccessfulInquiriesComeBackAndPaymentsComeBackWhateverTheirRc() throws Exception {
        assertNull(handler.handleInquiryRequest(inquiry("PALYJA", "7700999")));
        // The [0014] alert must be answered here, or it would be the one that the later
        // answerAlert calls find and read.
        assertTrue(answerAlert().startsWith("[0014] ID pelanggan 7700999"));

        // pending: returned as 0068 without an alert, then settled by advice
        MPInquiryRequest mpInq = new MPInquiryRequest("INQ", "GP");
        mpInq.setBiller("BPJS");
        mpInq.setInput1("88888800999");
        assertEquals("0000", handler.handleInquiryRequest(mpInq).getString("rc"));
        MPPaymentRequest mpPay = new MPPaymentRequest("PAY", "GP");
        mpPay.setInquiryReq(mpInq);
        assertEquals("0068", handler.handlePaymentRequest(mpPay).getString("rc"));
        MPAdviceRequest mpAdv = new MPAdviceRequest("ADV", "GP");
        // Advice is built on the same inquiry, not on the payment that came back pending.
        mpAdv.setInquiryReq(mpInq);
        assertEquals("JOKO SUSILO", handler.handleAdviceRequest(mpAdv).getJSONObject("data").getString("NAMA_PELANGGAN"));

        PdamInquiryRequest inq = inquiry("PALYJA", "7700123");
        assertEquals("BAMBANG SUTRISNO", handler.handleInquiryRequest(inq).getString("name"));
        assertEquals("0000", handler.handlePaymentRequest(payment(inq)).getString("rc"));
        // a failed payment is returned and logged; being the first alert since, the pending one was not
        assertEquals("0094", handler.handlePaymentRequest(payment(inq)).getString("rc"));
        assertTrue(answerAlert().startsWith("[0094]"));
        // already paid
        assertNull(handler.handleInquiryRequest(inquiry("PALYJA", "7700123")));
        assertTrue(answerAlert().startsWith("[0088] Tagihan 7700123 sudah terbayar"));
    }

    @Test
    void noReplyGivesNullToInquiryAndTimeOutToPaymentAndAdvice() throws Exception {
        closedPort();
        PdamInquiryRequest inq = inquiry("AETRA", "1231200");
        assertNull(handler.handleInquiryRequest(inq));
        assertEquals("[68] Request Time Out", answerAlert());
        // The whole JSON is compared as text, so any field beyond rc and rcm fails the assertion.
        assertEquals("{\"rc\":\"0068\",\"rcm\":\"Time Out\"}", handler.handlePaymentRequest(payment(inq)).toString());
        PdamAdviceRequest adv = new PdamAdviceRequest("ADV", "PDAM");
        adv.setInqRequest(inq);
        assertEquals("{\"rc\":\"0068\",\"rcm\":\"Time Out\"}", handler.handleAdviceRequest(adv).toString());
    }

    @Test
    void theSimulatorAnswersWithNoNetworkCall() throws Exception {
        closedPort();
        // With the port closed, a successful answer shows that the simulator never used the
        // network.
        setConfig("is-simulator", "true");
        PdamInquiryRequest inq = inquiry("AETRA", "1231200");
        JSONObject resp = handler.handleInquiryRequest(inq);
        // Joining both fields checks the customer id and the amount in one assertion.
        assertEquals("1231200|1114000", resp.getString("subid") + "|" + resp.getString("transamount"));
        resp = handler.handlePaymentRequest(payment(inq));
        assertEquals("0000", resp.getString("rc"));
        assertTrue(resp.getString("text").endsWith("SUKSES"));
    }
}
