/*
 * Carries one record of seventeen String fields and two JFXButton references. The constructor
 * fills every field at once, and the getters and setters then read or replace single fields.
 * Nothing is validated or converted, so empty strings, nulls and non-numeric amounts are stored
 * exactly as given. Amount fields such as ADMIN, DENDA, PPN, TAGIHAN and TOTAL are independent
 * text values, and a caller must parse them before any arithmetic.
 */
package app.melsato.model;

import com.jfoenix.controls.JFXButton;

/**
 * Does not implement Model, so it cannot be passed where a Model is expected.
 */
public class DataPDAMModel {
	
	private String TRANID;
	private String TRANDATE;
	private String SUBID;
	private String NAMA;
	private String TOTALPERIODE;
	private String PERIODE;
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
	private String BILLER;
	/**
	 * As JavaFX nodes, these buttons can sit in only one place in the scene graph, so every
	 * instance needs its own pair.
	 */
	private JFXButton btnview;
	private JFXButton btnadvice;
	
	/**
	 * Seventeen Strings are taken positionally, so a swapped pair still compiles. Here the buttons
	 * come in the order btnview, btnadvice, which is the opposite of the DataMPModel constructor.
	 */
	public DataPDAMModel(String TRANID, String TRANDATE, String SUBID, String NAMA, String TOTALPERIODE,
			String PERIODE, String ADMIN, String DENDA, String PPN, String TAGIHAN, String TOTAL, String TRXID,
			String REFNUM, String FLAG, String PAID, String STREAM, String BILLER,
			JFXButton btnview, JFXButton btnadvice) {
		super();
		this.TRANID = TRANID;
		this.TRANDATE = TRANDATE;
		this.SUBID = SUBID;
		this.NAMA = NAMA;
		this.TOTALPERIODE = TOTALPERIODE;
		this.PERIODE = PERIODE;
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
		this.BILLER = BILLER;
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



	public String getTOTALPERIODE() {
		return TOTALPERIODE;
	}



	public void setTOTALPERIODE(String tOTALPERIODE) {
		TOTALPERIODE = tOTALPERIODE;
	}



	public String getPERIODE() {
		return PERIODE;
	}



	public void setPERIODE(String pERIODE) {
		PERIODE = pERIODE;
	}



	public String getADMIN() {
		return ADMIN;
	}



	/**
	 * Only ADMIN is replaced. TOTAL keeps its old text, because no field here is derived from
	 * another.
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



	/**
	 * Stores the given text without comparing it to TAGIHAN, ADMIN, DENDA or PPN, so keeping these
	 * values consistent is left to the caller.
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



	public String getSTREAM() {
		return STREAM;
	}



	public void setSTREAM(String sTREAM) {
		STREAM = sTREAM;
	}



	public String getBILLER() {
		return BILLER;
	}



	public void setBILLER(String bILLER) {
		BILLER = bILLER;
	}



	public JFXButton getBtnview() {
		return btnview;
	}



	public void setBtnview(JFXButton btnview) {
		this.btnview = btnview;
	}



	/**
	 * Returns the same button object that was stored, not a copy.
	 */
	public JFXButton getBtnadvice() {
		return btnadvice;
	}



	public void setBtnadvice(JFXButton btnadvice) {
		this.btnadvice = btnadvice;
	}

}
