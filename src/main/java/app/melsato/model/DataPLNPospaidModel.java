/*
 * Stores one record of seventeen String fields and two JFXButton references. The constructor fills
 * every field, and the getters and setters then read or overwrite single fields without any checks
 * or conversions. Unlike DataPDAMModel and DataMPModel, it has no BILLER field. Every amount is
 * text, so sums or comparisons need parsing by the caller.
 */
package app.melsato.model;

import com.jfoenix.controls.JFXButton;

/**
 * Not a Model implementation, so it cannot be handled through that interface.
 */
public class DataPLNPospaidModel {
	
	private String TRANID;
	private String TRANDATE;
	private String SUBID;
	private String NAMA;
	private String TARIF;
	/**
	 * BULAN and BLTH are stored separately, and no code here derives one from the other or checks
	 * that they agree.
	 */
	private String BULAN;
	private String BLTH;
	private String ADMIN;
	private String DENDA;
	private String PPN;
	private String TAGIHAN;
	private String TOTAL;
	private String TRXID;
	private String REFNUM;
	private String FLAG;
	private String PAID;
	private String STREAM;
	/**
	 * Both buttons are scene-graph nodes that can have only one parent each, so instances should
	 * not share button objects.
	 */
	private JFXButton btnview;
	private JFXButton btnadvice;
	
	/**
	 * Argument order is fixed and positional: seventeen Strings, then btnview, then btnadvice. A
	 * shifted argument compiles without complaint and lands in the wrong field.
	 */
	public DataPLNPospaidModel(String TRANID, String TRANDATE, String SUBID, String NAMA, String TARIF, String BULAN,
			String BLTH, String ADMIN, String DENDA, String PPN, String TAGIHAN, String TOTAL, String TRXID,
			String REFNUM, String FLAG, String PAID, String STREAM, JFXButton btnview, JFXButton btnadvice) {
		super();
		this.TRANID = TRANID;
		this.TRANDATE = TRANDATE;
		this.SUBID = SUBID;
		this.NAMA = NAMA;
		this.TARIF = TARIF;
		this.BULAN = BULAN;
		this.BLTH = BLTH;
		this.ADMIN = ADMIN;
		this.DENDA = DENDA;
		this.PPN = PPN;
		this.TAGIHAN = TAGIHAN;
		this.TOTAL = TOTAL;
		this.TRXID = TRXID;
		this.REFNUM = REFNUM;
		this.FLAG = FLAG;
		this.PAID = PAID;
		this.STREAM = STREAM;
		this.btnview = btnview;
		this.btnadvice = btnadvice;
	}

	public String getTRANID() {
		return TRANID;
	}

	public void setTRANID(String tRANID) {
		TRANID = tRANID;
	}

	public String getTRANDATE() {
		return TRANDATE;
	}

	public void setTRANDATE(String tRANDATE) {
		TRANDATE = tRANDATE;
	}

	public String getSUBID() {
		return SUBID;
	}

	public void setSUBID(String sUBID) {
		SUBID = sUBID;
	}

	public String getNAMA() {
		return NAMA;
	}

	public void setNAMA(String nAMA) {
		NAMA = nAMA;
	}

	public String getTARIF() {
		return TARIF;
	}

	public void setTARIF(String tARIF) {
		TARIF = tARIF;
	}

	public String getBULAN() {
		return BULAN;
	}

	public void setBULAN(String bULAN) {
		BULAN = bULAN;
	}

	public String getBLTH() {
		return BLTH;
	}

	public void setBLTH(String bLTH) {
		BLTH = bLTH;
	}

	public String getADMIN() {
		return ADMIN;
	}

	/**
	 * Replacing ADMIN leaves TOTAL unchanged, since no field is recomputed.
	 */
	public void setADMIN(String aDMIN) {
		ADMIN = aDMIN;
	}

	public String getDENDA() {
		return DENDA;
	}

	public void setDENDA(String dENDA) {
		DENDA = dENDA;
	}

	public String getPPN() {
		return PPN;
	}

	public void setPPN(String pPN) {
		PPN = pPN;
	}

	public String getTAGIHAN() {
		return TAGIHAN;
	}

	public void setTAGIHAN(String tAGIHAN) {
		TAGIHAN = tAGIHAN;
	}

	public String getTOTAL() {
		return TOTAL;
	}

	public void setTOTAL(String tOTAL) {
		TOTAL = tOTAL;
	}

	public String getTRXID() {
		return TRXID;
	}

	public void setTRXID(String tRXID) {
		TRXID = tRXID;
	}

	public String getREFNUM() {
		return REFNUM;
	}

	public void setREFNUM(String rEFNUM) {
		REFNUM = rEFNUM;
	}

	public String getFLAG() {
		return FLAG;
	}

	public void setFLAG(String fLAG) {
		FLAG = fLAG;
	}

	public String getPAID() {
		return PAID;
	}

	public void setPAID(String pAID) {
		PAID = pAID;
	}

	public String getSTREAM() {
		return STREAM;
	}

	public void setSTREAM(String sTREAM) {
		STREAM = sTREAM;
	}

	/**
	 * Hands back the stored button reference, so changes made through it affect the same node.
	 */
	public JFXButton getBtnview() {
		return btnview;
	}

	public void setBtnview(JFXButton btnview) {
		this.btnview = btnview;
	}

	public JFXButton getBtnadvice() {
		return btnadvice;
	}

	public void setBtnadvice(JFXButton btnadvice) {
		this.btnadvice = btnadvice;
	}
	

}
