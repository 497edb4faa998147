/*
 * Declares the steps a payment screen must provide: sending an inquiry, sending a payment, each
 * with a success step, and saving a biller response as a temporary sale row.
 */
package app.melsato.controller.mp;

import app.melsato.controller.General;

import java.sql.SQLException;

import org.json.JSONObject;

public abstract class AbstractMP extends General {
    public abstract void performSendInquiry();

    public abstract void performSuccessSendInquiry();

    public abstract void performSendPayment();

    public abstract void performSuccessSendPayment();

    public abstract void insertToTempSale(JSONObject pBillerResponse) throws SQLException;
}
