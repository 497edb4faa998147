/*
 * Keeps one record of fourteen String fields and two JFXButton references. It is one of the two
 * classes here that implement the Model interface. Values are stored and returned as given, with
 * no checks or conversions. NOMINAL, HARGA and HARGAJUAL are text here, while VoucherModel holds
 * the same kinds of values as doubles, so moving values between the two types requires parsing or
 * formatting.
 */
package app.melsato.model;

import com.jfoenix.controls.JFXButton;

/**
 * Implementing Model lets this type be passed wherever that interface is expected.
 */
public class DataVoucherModel implements Model {
	
	private String TRANID;
	private String TRANDATE;
	private String TUJUAN;
	private String VOUCHERID;
	private String NOMINAL;
	private String HARGA;
	private String HARGAJUAL;
	private String TRXID;
	private String REFNUM;
	private String FLAG;
	private String PAID;
	private String SN;
	private String VOUCHER;
	private String PROVIDER;
	/**
	 * Scene-graph nodes can have only one parent, so each instance needs its own buttons.
	 */
	private JFXButton btnview;
	private JFXButton btnadvice;
	
	/**
	 * Fourteen Strings are taken positionally, then btnview and btnadvice. A swapped pair of
	 * Strings still compiles.
	 */
	public DataVoucherModel(String TRANID, String TRANDATE, String TUJUAN, String VOUCHERID, String NOMINAL, String HARGA,
			String HARGAJUAL, String TRXID, String REFNUM, String FLAG, String PAID, String SN, String VOUCHER,
			String PROVIDER,JFXButton btnview, JFXButton btnadvice) {
		super();
		this.TRANID = TRANID;
		this.TRANDATE = TRANDATE;
		this.TUJUAN = TUJUAN;
		this.VOUCHERID = VOUCHERID;
		this.NOMINAL = NOMINAL;
		this.HARGA = HARGA;
		this.HARGAJUAL = HARGAJUAL;
		this.TRXID = TRXID;
		this.REFNUM = REFNUM;
		this.FLAG = FLAG;
		this.PAID = PAID;
		this.SN = SN;
		this.VOUCHER = VOUCHER;
		this.PROVIDER = PROVIDER;
		this.btnview = btnview;
		this.btnadvice = btnadvice;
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

	public String getTUJUAN() {
		return TUJUAN;
	}

	public void setTUJUAN(String tUJUAN) {
		TUJUAN = tUJUAN;
	}

	public String getVOUCHERID() {
		return VOUCHERID;
	}

	public void setVOUCHERID(String vOUCHERID) {
		VOUCHERID = vOUCHERID;
	}

	public String getNOMINAL() {
		return NOMINAL;
	}

	public void setNOMINAL(String nOMINAL) {
		NOMINAL = nOMINAL;
	}

	public String getHARGA() {
		return HARGA;
	}

	/**
	 * Stores HARGA without comparing it to HARGAJUAL, so any ordering between the two is up to the
	 * caller.
	 */
	public void setHARGA(String hARGA) {
		HARGA = hARGA;
	}

	public String getHARGAJUAL() {
		return HARGAJUAL;
	}

	public void setHARGAJUAL(String hARGAJUAL) {
		HARGAJUAL = hARGAJUAL;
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

	public String getSN() {
		return SN;
	}

	public void setSN(String sN) {
		SN = sN;
	}

	public String getVOUCHER() {
		return VOUCHER;
	}

	public void setVOUCHER(String vOUCHER) {
		VOUCHER = vOUCHER;
	}

	public String getPROVIDER() {
		return PROVIDER;
	}

	public void setPROVIDER(String pROVIDER) {
		PROVIDER = pROVIDER;
	}
}
