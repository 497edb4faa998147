package app.melsato.controller.tools;

import app.melsato.controller.General;
import app.melsato.model.FooterModel;
import app.melsato.table.Footer;
import app.melsato.util.Configuration;
import app.melsato.util.EZButtonType;
import app.melsato.util.EZIcon;
import app.melsato.util.EZSystem;

import co.id.eazy.query.service.RecordEntry;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;
import com.jfoenix.controls.JFXButton;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class PrinterControler extends General implements Initializable {

    private CsvWriter mWriter;
    private CsvReader mReader;
    private final String printerConfigFile = "conf/printer.cfg";
    /**
     * Static, so the list is shared by every instance of this controller and outlives a closed
     * form.
     */
    private static final ObservableList<FooterModel> dataList = FXCollections.observableArrayList();
    @FXML
    private AnchorPane anchorePane;
    @FXML
    private Text txt_nama_printer;
    @FXML
    private RadioButton radio_58;
    @FXML
    private ToggleGroup size;
    @FXML
    private RadioButton radio_75;
    @FXML
    private RadioButton radio_80;
    @FXML
    private TextField txt_length_58;
    @FXML
    private TextField txt_length_75;
    @FXML
    private TextField txt_length_80;
    @FXML
    private TextField txt_breakline;
    @FXML
    private TextArea txt_footer;
    @FXML
    private Button btn_add;
    @FXML
    private Button btn_simpan;
    @FXML
    private Button btn_close;
    @FXML
    private TableView<FooterModel> tbl_data;
    @FXML
    private TableColumn<FooterModel, String> clm_a;
    @FXML
    private TableColumn<FooterModel, JFXButton> clm_b;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        setToolTip();
        setButtonListener();
        initializeState();
    }

    @Override
    public void initializeState() {
        try {
            clear();
            loadPrinter();
            loadFooter();
            
        } catch (IOException ex) {
            loggingerror(ex);
        }
    }

    private void loadPrinter() throws FileNotFoundException, IOException {
        String tPrinterName = EZSystem.getDefaultPrinter();
        txt_nama_printer.setText(tPrinterName);
        String tPaperSize, tLength;
        boolean aktif;
        // Each record is ';'-separated. The first three are "size=length;flag", where flag "1"
        // selects the size, e.g. "58=32;1" puts 32 in txt_length_58 and selects radio_58. Any
        // later record is read as "breakline=value", and the last one wins.
        mReader = new CsvReader(printerConfigFile, ';', Charset.defaultCharset());
        int index = 0;
        while (mReader.readRecord()) {
            if (index < 3) {
                // A value with nothing after '=' (e.g. "58=") splits into one element, so index
                // [1] throws.
                tPaperSize = mReader.get(0).split("=")[0];
                tLength = mReader.get(0).split("=")[1];
                aktif = mReader.get(1).equals("1") ? true : false;
                // Sizes other than 58, 75 or 80 in the first three records are ignored.
                switch (tPaperSize) {
                    case "58":
                        txt_length_58.setText(tLength);
                        radio_58.setSelected(aktif);
                        break;
                    case "75":
                        txt_length_75.setText(tLength);
                        radio_75.setSelected(aktif);
                        break;
                    case "80":
                        txt_length_80.setText(tLength);
                        radio_80.setSelected(aktif);
                        break;
                }
            } else {
                txt_breakline.setText(mReader.get(0).split("=")[1]);
            }
            index++;
        }
    }

    @Override
    public void setButtonListener() {
        Platform.runLater(() -> {
            txt_footer.requestFocus();

        });
        btn_add.setOnAction((event) -> {
            // Only an empty footer is rejected. Whitespace-only text is accepted.
            if (txt_footer.getText().length() > 0) {
                addFooter();
            } else {
                EZSystem.showAllert(new Alert(Alert.AlertType.WARNING), "Mohon isi footer", EZIcon.ICON_APPS);
                txt_footer.requestFocus();
            }

        });

        btn_simpan.setOnAction((event) -> {
            try {
                Optional<ButtonType> opt = EZSystem.showAllert(new Alert(Alert.AlertType.CONFIRMATION), "Simpan Data ?", EZIcon.ICON_APPS);
                if (opt.get() == ButtonType.OK) {
                    simpan();
                }
            } catch (IOException | SQLException ex) {
                loggingerror(ex);
            }
        });
        btn_close.setOnAction((event) -> {
            close();
        });
    }

    /**
     * The file is overwritten in the exact order loadPrinter reads it. Records are matched by
     * position, so breakline must stay fourth.
     */
    private void simpan() throws IOException, SQLException {
        mWriter = new CsvWriter(printerConfigFile, ';', Charset.defaultCharset());
        mWriter.write("58="+txt_length_58.getText());
        mWriter.write(radio_58.isSelected() ? "1" : "0");
        mWriter.endRecord();
        mWriter.write("75="+txt_length_75.getText());
        mWriter.write(radio_75.isSelected() ? "1" : "0");
        mWriter.endRecord();
        mWriter.write("80="+txt_length_80.getText());
        mWriter.write(radio_80.isSelected() ? "1" : "0");
        mWriter.endRecord();
        mWriter.write("breakline="+txt_breakline.getText());
        mWriter.endRecord();
        mWriter.flush();
        mWriter.close();
        saveFooter();
    }

    private void saveFooter() throws SQLException {
        // All footer rows are deleted, then one row is inserted per list entry in list order. An
        // empty list leaves the table empty.
        String tSQL = "DELETE FROM " + Footer.TABLENAME.get();
        updateToDatabase(tSQL);
        for (FooterModel footerModel : dataList) {
            RecordEntry entry = new RecordEntry();
            entry.createEntry(Footer.FOOTER.get(), footerModel.getFooter());
            insertToDatabase(entry, Footer.TABLENAME.get());
        }
        EZSystem.showAllert(new Alert(Alert.AlertType.INFORMATION), "Konfigurasi Berhasil Disimpan", EZIcon.ICON_APPS);
        // Reloads the printer settings and footers from storage, so the form shows what was
        // actually saved.
        initializeState();
        super.loadFooter();
    }
    
    private void close(){
        new Configuration().start();
        Stage stage = (Stage) btn_simpan.getScene().getWindow();
        stage.close();
    }

    private void addFooter() {
        JFXButton btndelete = getButton(EZButtonType.BTN_DELETE, "");
        // The button id holds the row's current position in dataList, and the delete handler
        // parses it back as the removal index.
        String index = String.valueOf(dataList.size());
        btndelete.setId(index);
        setButtonOnTableView(btndelete);
        dataList.add(new FooterModel(txt_footer.getText(), btndelete));
        loadToTable();
        txt_footer.setText("");
        txt_footer.requestFocus();
    }

    public void setButtonOnTableView(JFXButton button) {
        button.setOnAction((eventHendle) -> {
            int index = Integer.parseInt(button.getId());
            dataList.remove(index);
            // Renumbers ids after a removal so they keep matching positions. For example, deleting
            // id 1 of three rows leaves ids 0 and 1.
            for (int i = 0; i < dataList.size(); i++) {
                dataList.get(i).getBtndelete().setId(String.valueOf(i));
            }
            loadToTable();
        });
    }

    private void loadToTable() {
        setValueColum();
        tbl_data.setItems(dataList);
    }

    private void setValueColum() {
    }

    @Override
    public void clear() {
        txt_footer.setText("");
        txt_footer.requestFocus();
    }

    @Override
    public void setToolTip() {
        btn_simpan.setCursor(Cursor.HAND);
        btn_add.setCursor(Cursor.HAND);
        btn_close.setCursor(Cursor.HAND);
        // Numeric and limited to one character, so breakline is a single digit 0 to 9.
        setNumericTextfield(txt_breakline);
        setLimitTexfield(txt_breakline, 1);
        setColumnWidth();
    }

    private void setColumnWidth() {
        setWrapingColumnTable(clm_a, Pos.CENTER_LEFT);
    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
