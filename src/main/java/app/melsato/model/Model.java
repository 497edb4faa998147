package app.melsato.model;

/**
 * Declares no methods. DataVoucherModel and FooterModel implement it as a shared type.
 */
public interface Model {

}
