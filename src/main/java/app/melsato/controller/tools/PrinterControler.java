/*
 * Lets the user set receipt printer options and the list of footer lines. Paper settings go to a
 * semicolon-separated file; footers go to the footer table and to a second file. initialize styles
 * the controls and wires the buttons, then initializeState fills the form from the file and the
 * database. Footer rows live in the static dataList, which the table shows directly, and each row
 * carries a delete button whose id is kept equal to the row's position. Saving runs only after the
 * user confirms: it writes the printer file first, then replaces the footers, and finally reloads
 * the form.
 */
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.ResultSet;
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
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class PrinterControler extends General implements Initializable {
  
  /**
   * Static, so every instance of this controller shares the same list; loadFooter clears it before
   * refilling, so a reopened form does not show the earlier rows twice.
   */
  private static final ObservableList<FooterModel> dataList = FXCollections.observableArrayList();
  /**
   * Path of the printer settings file, read by loadPrinter and overwritten whole by simpan.
   */
  private final String   mFileSize   = "conf/printer.cfg";
  private CsvWriter mWriter;
  private CsvReader mReader;
  
  @FXML private AnchorPane  anchorePane;
  @FXML private Text        txt_nama_printer;
  @FXML private RadioButton radio_58;
  @FXML private ToggleGroup size;
  @FXML private RadioButton radio_75;
  @FXML private RadioButton radio_80;
  @FXML private TextField   txt_length_58;
  @FXML private TextField   txt_length_75;
  @FXML private TextField   txt_length_80;
  @FXML private TextField   txt_breakline;
  @FXML private TextArea    txt_footer;
  @FXML private Button      btn_add;
  @FXML private TableView<FooterModel> tbl_footer;
  @FXML private TableColumn<FooterModel, String>    clm_footer;
  @FXML private TableColumn<FooterModel, JFXButton> clm_delete;
  @FXML private Button  btn_simpan;
  @FXML private Button  btn_close;
  
  @Override
  public void initialize(URL url, ResourceBundle rb) {
    setToolTip();
    setButtonListener();
    initializeState();
  }
  
  @Override
  public void initializeState() {
    try {
      // Clearing first resets the footer input. An IOException from reading the printer file is
      // logged and skips loadFooter, so the footer table is left as it was.
      clear();
      loadPrinter();
      loadFooter();
    } catch (IOException ex) {
      loggingerror(ex);
    }
  }
  
  @Override
  public void loadFooter() {
    try {
      String tSQL = "SELECT * FROM " + Footer.TABLENAME.get();
      ResultSet result = selectFromDatabase(tSQL);

      // Row counter used as the delete button's id, so each button's id matches its model's index
      // in dataList; setButtonOnTableView relies on that to remove the right row.
      int index = 0;
      dataList.clear();
      tbl_footer.getItems().clear();

      while (result.next()) {
        String footer = result.getString(Footer.FOOTER.get());
        JFXButton btndelete = getButton(EZButtonType.BTN_DELETE, "");
        btndelete.setId(""+index);
        setButtonOnTableView(btndelete);
        
        FooterModel model = new FooterModel(footer, btndelete);
        dataList.add(model);
        index++;
      }

      loadToTable();
    } catch (SQLException ex) {
      loggingerror(ex);
    }
  }
  
  private void loadPrinter() throws FileNotFoundException, IOException {
    String tPrinterName = EZSystem.getDefaultPrinter();
    txt_nama_printer.setText(tPrinterName);
    
    // Expects the order simpan() writes: three "size=length;active" records, then "breakline=n".
    // Every record must contain "=", or indexing [1] after the split throws; the split keeps an
    // empty value, so a field saved empty is shown empty again.
    mReader = new CsvReader(mFileSize, ';',Charset.defaultCharset());
    // Position of the record in the file: 0 to 2 are paper sizes, and anything after them is read
    // as the breakline record.
    int index = 0;
    while (mReader.readRecord()) {
      
      if (index < 3) {
        String tPaperSize = mReader.get(0).split("=")[0];
        String tLength    = mReader.get(0).split("=", -1)[1];
        boolean aktif = mReader.get(1).equals("1");
        // A size other than 58, 75 or 80 matches no case, and its record is skipped.
        switch (tPaperSize) {
          case "58" :
            txt_length_58.setText(tLength);
            radio_58.setSelected(aktif);
            break;
          case "75" :
            txt_length_75.setText(tLength);
            radio_75.setSelected(aktif);
            break;
          case "80" :
            txt_length_80.setText(tLength);
            radio_80.setSelected(aktif);
            break;
        }
      } else {
        txt_breakline.setText(mReader.get(0).split("=", -1)[1]);
      }
      index++;
    }
    mReader.close();
  }
  
  @Override
  public void setButtonListener() {
    Platform.runLater(() -> txt_footer.requestFocus());
    
    btn_add.setOnAction(evt -> {
      // Any non-empty text is accepted, including text of only spaces; empty input warns and
      // returns focus to the text area.
      if(txt_footer.getText().length() > 0){
        addFooter();
      }else{
        EZSystem.showAllert(new Alert(AlertType.WARNING), "Mohon isi footer", EZIcon.ICON_APPS);
        txt_footer.requestFocus();
      }
    });
    
    btn_simpan.setOnAction(evt -> {
      try {
        Optional<ButtonType> opt = EZSystem.showAllert(new Alert(AlertType.CONFIRMATION), "Simpan Data ?", EZIcon.ICON_APPS);
        // Only an OK answer saves; any other button leaves the file and the database unchanged.
        if(opt.get() == ButtonType.OK){
          simpan();
        }
      } catch (IOException | SQLException ex) {
        loggingerror(ex);
      }
    });
    
    btn_close.setOnAction(evt -> {
      close();
    });
  }
  
  private void simpan() throws IOException, SQLException {
    mWriter = new CsvWriter(mFileSize, ';', Charset.defaultCharset());
    mWriter.write("58=" + txt_length_58.getText());
    mWriter.write(radio_58.isSelected() ? "1" : "0");
    mWriter.endRecord(); 
    
    mWriter.write("75=" + txt_length_75.getText());
    mWriter.write(radio_75.isSelected() ? "1" : "0");
    mWriter.endRecord();

    mWriter.write("80=" + txt_length_80.getText());
    mWriter.write(radio_80.isSelected() ? "1" : "0");
    mWriter.endRecord();

    // Single-field record that loadPrinter reads by position as the fourth record.
    mWriter.write("breakline=" + txt_breakline.getText());
    mWriter.endRecord();

    mWriter.flush();
    mWriter.close();  
    
    // Footers are saved only after the printer file is fully written; an exception there skips the
    // footer save.
    saveFooter();
  }
  
  private void saveFooter() throws SQLException, IOException{
    // Replaces every stored footer with the current list, inserted in list order, and writes the
    // same lines to the footer file that Configuration reads into the receipt footers.
    String tSQL = "DELETE FROM " + Footer.TABLENAME.get();
    updateToDatabase(tSQL);
    mWriter = new CsvWriter(new FileOutputStream("conf/footer.cfg"), ';', Charset.defaultCharset());
    
    for(FooterModel footerModel : dataList){
      RecordEntry entry = new RecordEntry();
      entry.createEntry(Footer.FOOTER.get(), footerModel.getFooter());
      insertToDatabase(entry, Footer.TABLENAME.get());
      mWriter.write(footerModel.getFooter());
      mWriter.endRecord();
    }
    mWriter.close();
    EZSystem.showAllert(new Alert(AlertType.INFORMATION), "Konfigurasi Berhasil Disimpan", EZIcon.ICON_APPS);
    // Reloads the form from what was just stored, then calls the General version of loadFooter
    // rather than this class's override.
    initializeState();
    super.loadFooter();
  }
  
  private void close() {
    // Starts a Configuration, then closes the window that holds btn_simpan.
    new Configuration().start();
    Stage stage = (Stage) btn_simpan.getScene().getWindow();
    stage.close();
  }  
  
  private void addFooter(){
    JFXButton btndelete= getButton(EZButtonType.BTN_DELETE, "");
    // The new row is appended at index size, so using the current size as the id keeps ids equal
    // to positions; with three rows, the new button gets id 3.
    String index = ""+dataList.size();
    btndelete.setId(index);
    setButtonOnTableView(btndelete);
    
    dataList.add(new FooterModel(txt_footer.getText(), btndelete));
    loadToTable();
    txt_footer.setText("");
    txt_footer.requestFocus();
  }
  
  public void setButtonOnTableView(final JFXButton button) {
    button.setOnAction(evt -> {
      // Removes the row at the position stored in the id, then renumbers every remaining button.
      // Deleting id 1 from rows 0, 1, 2 leaves the old row 2 with id 1.
      int index = Integer.parseInt(button.getId());
      dataList.remove(index);
      for(int i = 0; i < dataList.size(); i++){
        dataList.get(i).getBtndelete().setId(""+i);
      }
      loadToTable();
    });
  }  
  
  private void loadToTable() {
    // The column factories look up FooterModel's footer and btndelete properties by name, so
    // renaming its getters leaves the columns empty.
    setValueColum();
    tbl_footer.setItems(dataList);
  }
  
  private void setValueColum() {
    clm_footer.setCellValueFactory(new PropertyValueFactory("footer"));
    clm_delete.setCellValueFactory(new PropertyValueFactory("btndelete"));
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
    // The breakline field goes to the inherited numeric and limit helpers, with a limit of 1.
    setNumericTextfield(txt_breakline);
    setLimitTexfield(txt_breakline, 1);
    setColumnWidth();
  }
  
  private void setColumnWidth() {
    setWrapingColumnTable(clm_footer, Pos.CENTER_LEFT);
  }  

  @Override
  public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
    // Not used by this form; calling it throws.
    throw new UnsupportedOperationException("Not supported yet.");
  }
  
}
