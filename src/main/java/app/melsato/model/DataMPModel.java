/*
 * Holds one record as fifteen String fields plus two JFXButton references, all set together by the
 * constructor and then read or replaced one at a time through getters and setters. No method
 * checks, parses or copies a value. Each setter overwrites only its own field, and each getter
 * returns the current reference, so a null passed in comes back out as null. Amounts such as TOTAL
 * and ADMIN are kept as text, so any caller doing arithmetic must parse them first.
 */
package app.melsato.model;

import com.jfoenix.controls.JFXButton;

/**
 * Does not implement Model, unlike DataVoucherModel and FooterModel, so code typed against Model
 * cannot accept an instance of this class.
 */
public class DataMPModel {
	
	private String TRANID;
	private String TRANDATE;
	private String INPUT1;
	private String INPUT2;
	private String INPUT3;
	private String ADMIN;
	private String TAGIHAN;
	private String TOTAL;
	private String TRXID;
	private String REFNUM;
	private String FLAG;
	private String PAID;
	private String STREAM;
	private String BILLER;
	private String INFO;
	/**
	 * These buttons are JavaFX nodes, and a node can have only one parent in the scene graph. Each
	 * instance therefore needs its own pair of buttons rather than a pair shared across instances.
	 */
	private JFXButton btnadvice;
	private JFXButton btnview;
	
	
	/**
	 * Fifteen Strings arrive in a row, so two swapped arguments still compile. Here btnadvice
	 * comes before btnview, the reverse of the other Data*Model constructors in this package.
	 */
	public DataMPModel(String TRANID, String TRANDATE, String INPUT1, String INPUT2, String INPUT3, String ADMIN,
			String TAGIHAN, String TOTAL, String TRXID, String REFNUM, String FLAG, String PAID, String STREAM, String BILLER, 
			String INFO, JFXButton btnadvice,JFXButton btnview) {
		super();
		this.TRANID = TRANID;
		this.TRANDATE = TRANDATE;
		this.INPUT1 = INPUT1;
		this.INPUT2 = INPUT2;
		this.INPUT3 = INPUT3;
		this.ADMIN = ADMIN;
		this.TAGIHAN = TAGIHAN;
		this.TOTAL = TOTAL;
		this.TRXID = TRXID;
		this.REFNUM = REFNUM;
		this.FLAG = FLAG;
		this.PAID = PAID;
		this.STREAM = STREAM;
		this.BILLER = BILLER;
		this.INFO = INFO;
		this.btnadvice = btnadvice;
		this.btnview = btnview;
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


	public String getINPUT1() {
		return INPUT1;
	}


	public void setINPUT1(String iNPUT1) {
		INPUT1 = iNPUT1;
	}


	public String getINPUT2() {
		return INPUT2;
	}


	public void setINPUT2(String iNPUT2) {
		INPUT2 = iNPUT2;
	}


	public String getINPUT3() {
		return INPUT3;
	}


	public void setINPUT3(String iNPUT3) {
		INPUT3 = iNPUT3;
	}


	public String getADMIN() {
		return ADMIN;
	}


	/**
	 * Changing ADMIN here does not update TOTAL, because no field is computed from another.
	 */
	public void setADMIN(String aDMIN) {
		ADMIN = aDMIN;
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


	public String getBILLER() {
		return BILLER;
	}


	public void setBILLER(String bILLER) {
		BILLER = bILLER;
	}


	public String getINFO() {
		return INFO;
	}


	public void setINFO(String iNFO) {
		INFO = iNFO;
	}


	/**
	 * Returns the stored button itself, so handlers or styles added through it affect the same
	 * node the record was built with.
	 */
	public JFXButton getBtnadvice() {
		return btnadvice;
	}


	public void setBtnadvice(JFXButton btnadvice) {
		this.btnadvice = btnadvice;
	}


	public JFXButton getBtnview() {
		return btnview;
	}


	public void setBtnview(JFXButton btnview) {
		this.btnview = btnview;
	}
	
	
}
