/*
 * Shows the key/value pairs in mDetail as rows loaded from ItemList.fxml, and reprints the receipt
 * for the transaction set through setTrxID. On reprint it first looks for a saved receipt file for
 * that transaction in the current month's folder and prints its lines as stored. If there is no
 * such file, it rebuilds the receipt from header, body and footer, with a body only for the
 * voucher module. The close button closes the window that holds this view.
 */
package app.melsato.controller.data;

import app.melsato.controller.General;
import app.melsato.util.EZDate;
import app.melsato.util.EZIcon;
import app.melsato.util.EZSystem;
import app.melsato.util.modul.BayarModul;
import app.melsato.util.struk.Receipt;
import app.melsato.util.struk.ReceiptAligment;

import com.csvreader.CsvReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class DetailController extends General implements Initializable {
	@FXML
	private AnchorPane AnchorPane;
	@FXML
	private VBox v_content;
	@FXML
	private Button btn_cetak;
	@FXML
	private Button btn_tutup;

	/**
	 * Static, so setTrxID must be called before the user presses print. Every instance shares the
	 * last value set.
	 */
	private static String trxID;

	/**
	 * Built once per instance from today's year and month, for example App-Receipt/Rec[<today>]/.
	 * A receipt saved in another month is not found, and the receipt is rebuilt. The path is
	 * relative, so it resolves against the working directory.
	 */
	private final String baseFolder = "App-Receipt/Rec[" + EZDate.YEARMONTH.today() + "]/";

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		try {
			setToolTip();
			setButtonListener();

			initializeState();
			loadDetail();
		} catch (IOException e) {
			loggingerror(e);
		}
	}

	@Override
	public void initializeState() {
		clear();
	}

	@Override
	public void setButtonListener() {
		Platform.runLater(() -> {
			btn_cetak.requestFocus();
		});
		btn_tutup.setOnAction((evt) -> {
			Stage stage = (Stage) btn_tutup.getScene().getWindow();
			stage.close();
		});

		btn_cetak.setOnAction((evt) -> {
			Optional<ButtonType> opt = EZSystem.showAllert(new Alert(Alert.AlertType.CONFIRMATION),
				"Reprint Faktur?",
				EZIcon.ICON_APPS
			);

			// Printing runs only when OK is chosen; any other choice does nothing.
			if (opt.get() == ButtonType.OK) {
				try {
					cetak();
				} catch (IOException ex) {
					loggingerror(ex);
				}
			}
		});
	}

	// Reprints the saved receipt file if present, otherwise rebuilds the receipt.
	private void cetak() throws FileNotFoundException, IOException {
		// Concatenated with no separator, so transaction T1 is read from baseFolder + "T1STRUK".
		String fileName = baseFolder + trxID + "STRUK";
		File file = new File(fileName);
		if (file.exists()) {
			// Each record is split on ';' and only its first field is kept, one receipt line per
			// record. The finally block closes the reader even when a read throws.
			CsvReader reader = new CsvReader(fileName, ';', Charset.defaultCharset());
			mValuePrint = new ArrayList<>();
			try {
				while (reader.readRecord()) {
					mValuePrint.add(reader.get(0));
				}
			} finally {
				reader.close();
			}
			printStruk(mValuePrint);
		} else {
			setHeaderStruk();
			setBodyStruk();
			setFooter(trxID);
		}
	}

	private void setBodyStruk() {
		// Only the voucher module adds body rows; every other module reprints with header and
		// footer only.
		if (Modul == BayarModul.VOUCHER) {
			setBodyStrukVoucher();
		}
	}

	private void setBodyStrukVoucher() {
		addBodyStruk(Receipt.ROW.create(mDetail.get("VOUCHER"), mPaperSize, ReceiptAligment.LEFT));
		addBodyStruk(Receipt.ROW.create(mDetail.get("TUJUAN"), mPaperSize, ReceiptAligment.LEFT));
		// The three widths are 6, 10 and mPaperSize − 16, which sum to the full paper width; with
		// a width of 32 they are 6, 10 and 16. HARGA has commas removed before parsing, so
		// "12,500" becomes 12500. NOMINAL is parsed as it stands and must already be a plain
		// number.
		addBodyStruk(Receipt.ROW.create(mDetail.get("VOUCHER ID"), 6, ReceiptAligment.LEFT),
			Receipt.ROW.create(formatRupiah(Double.parseDouble(mDetail.get("NOMINAL"))), 10, ReceiptAligment.LEFT),
			Receipt.ROW.create(formatRupiah(Double.parseDouble(mDetail.get("HARGA").replace(",", ""))), mPaperSize - 16, ReceiptAligment.RIGHT)
		);
		addBodyStruk(Receipt.ROW.create("-", mPaperSize, ReceiptAligment.LEFT, "-"));
		addBodyStruk(Receipt.ROW.create("SN : " + mDetail.get("SN"), mPaperSize, ReceiptAligment.LEFT));
	}

	@Override
	public void clear() {
		v_content.getChildren().clear();
	}

	@Override
	public void setToolTip() {
		btn_cetak.setCursor(Cursor.HAND);
		btn_tutup.setCursor(Cursor.HAND);
	}

	@Override
	public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	private void loadDetail() throws IOException {
		v_content.getChildren().clear();
		// Rows appear in mDetail's key iteration order. Each key gets a freshly loaded ItemList
		// view, whose label and value are set before the next key is loaded.
		for (String label : mDetail.keySet()) {
			v_content.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
			String value = mDetail.get(label);

			getmItemListController().getTxt_label().setText(label);
			getmItemListController().getTxt_value().setText(value);
		}
	}

	public static void setTrxID(String trxID) {
		DetailController.trxID = trxID;
	}
}
