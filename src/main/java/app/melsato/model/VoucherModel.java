/*
 * Holds one entry with four String fields and three double amounts, set by the constructor and
 * then read or replaced field by field. It has no button fields and does not implement Model.
 */
package app.melsato.model;

public class VoucherModel {
	
	private String voucherid;
	private String voucher;
	private String providerid;
	private String provider;
	/**
	 * These three amounts are doubles, unlike the String amounts in DataVoucherModel. Nothing
	 * relates them to each other or limits their range.
	 */
	private double nominal;
	private double harga;
	private double hargajual;
	/**
	 * Four Strings come first and three doubles follow, so two swapped Strings or two swapped
	 * doubles still compile.
	 */
	public VoucherModel(String voucherid, String voucher, String providerid, String provider, double nominal,
			double harga, double hargajual) {
		super();
		this.voucherid = voucherid;
		this.voucher = voucher;
		this.providerid = providerid;
		this.provider = provider;
		this.nominal = nominal;
		this.harga = harga;
		this.hargajual = hargajual;
	}
	public String getVoucherid() {
		return voucherid;
	}
	public void setVoucherid(String voucherid) {
		this.voucherid = voucherid;
	}
	public String getVoucher() {
		return voucher;
	}
	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}
	public String getProviderid() {
		return providerid;
	}
	public void setProviderid(String providerid) {
		this.providerid = providerid;
	}
	public String getProvider() {
		return provider;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	public double getNominal() {
		return nominal;
	}
	public void setNominal(double nominal) {
		this.nominal = nominal;
	}
	public double getHarga() {
		return harga;
	}
	public void setHarga(double harga) {
		this.harga = harga;
	}
	public double getHargajual() {
		return hargajual;
	}
	public void setHargajual(double hargajual) {
		this.hargajual = hargajual;
	}
	
	

}
