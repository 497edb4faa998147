package app.melsato.model;

/**
 * One multi payment product: its id, the product name shown in the combo and the biller it is
 * sent to.
 */
public class ProductMPModel implements Model {

	/**
	 * Only the biller has a getter. The id and the name are set here but never read back.
	 */
	private String id;
	private String produk;
	private String biller;

	public ProductMPModel(String id, String produk, String biller) {
		super();
		this.id = id;
		this.produk = produk;
		this.biller = biller;
	}

	public String getBiller() {
		return biller;
	}

}
