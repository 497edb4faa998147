/*
 * Holds one record of seventeen String fields and two JFXButton references. The constructor fills
 * every field, and the getters and setters then read or replace one field at a time. Nothing is
 * checked, parsed or copied, so nulls and blank text pass straight through. Numeric-looking values
 * such as NOMINAL, ADMIN, TOTAL and JMLKWH are stored as text and must be parsed by the caller
 * before any arithmetic.
 */
package app.melsato.model;

import com.jfoenix.controls.JFXButton;

/**
 * Does not implement Model, so an instance cannot be handled through that interface.
 */
public class DataPLNPrepaidModel {
	
	private String TRANID;
	private String TRANDATE;
	private String SUBID;
	private String NAMA;
	private String TARIF;
	private String NOMINAL;
	private String ADMIN;
	/**
	 * UNSOLD and SOLD are separate strings, and no code here keeps them consistent with each
	 * other.
	 */
	private String UNSOLD;
	private String SOLD;
	private String TOTAL;
	private String TRXID;
	private String REFNUM;
	private String FLAG;
	private String PAID;
	/**
	 * TOKEN is held as text exactly as passed in, with no formatting or length check.
	 */
	private String TOKEN;
	private String JMLKWH;
	private String STREAM;
	/**
	 * Each button can appear at only one place in the JavaFX scene graph, so every instance needs
	 * its own pair.
	 */
	private JFXButton btnview;
	private JFXButton btnadvice;
	
	/**
	 * Seventeen Strings are taken positionally, followed by btnview and then btnadvice. Swapping
	 * two Strings still compiles.
	 */
	public DataPLNPrepaidModel(String TRANID, String TRANDATE, String SUBID, String NAMA, String TARIF,
			String NOMINAL, String ADMIN, String UNSOLD, String SOLD, String TOTAL, String TRXID, String REFNUM,
			String FLAG, String PAID, String TOKEN, String JMLKWH, String STREAM, JFXButton btnview, JFXButton btnadvice) {
		super();
		this.TRANID = TRANID;
		this.TRANDATE = TRANDATE;
		this.SUBID = SUBID;
		this.NAMA = NAMA;
		this.TARIF = TARIF;
		this.NOMINAL = NOMINAL;
		this.ADMIN = ADMIN;
		this.UNSOLD = UNSOLD;
		this.SOLD = SOLD;
		this.TOTAL = TOTAL;
		this.TRXID = TRXID;
		this.REFNUM = REFNUM;
		this.FLAG = FLAG;
		this.PAID = PAID;
		this.TOKEN = TOKEN;
		this.JMLKWH = JMLKWH;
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

	public String getNOMINAL() {
		return NOMINAL;
	}

	public void setNOMINAL(String nOMINAL) {
		NOMINAL = nOMINAL;
	}

	public String getADMIN() {
		return ADMIN;
	}

	public void setADMIN(String aDMIN) {
		ADMIN = aDMIN;
	}

	public String getUNSOLD() {
		return UNSOLD;
	}

	public void setUNSOLD(String uNSOLD) {
		UNSOLD = uNSOLD;
	}

	public String getSOLD() {
		return SOLD;
	}

	public void setSOLD(String sOLD) {
		SOLD = sOLD;
	}

	public String getTOTAL() {
		return TOTAL;
	}

	/**
	 * Overwrites TOTAL alone. Nothing recomputes it from NOMINAL or ADMIN.
	 */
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

	public String getTOKEN() {
		return TOKEN;
	}

	public void setTOKEN(String tOKEN) {
		TOKEN = tOKEN;
	}

	public String getJMLKWH() {
		return JMLKWH;
	}

	public void setJMLKWH(String jMLKWH) {
		JMLKWH = jMLKWH;
	}

	public String getSTREAM() {
		return STREAM;
	}

	public void setSTREAM(String sTREAM) {
		STREAM = sTREAM;
	}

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
