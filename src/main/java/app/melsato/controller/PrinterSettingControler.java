/*
 * Edits receipt printer settings (a length per paper width, which widths are active, and a
 * breakline value), plus footer lines and profile lines, stored in three semicolon-separated files
 * under conf/. On load, defaults are written when the footer or printer file is missing, and each
 * file is read into its table or fields. Footer and profile rows live in two static observable
 * lists. Each row carries a delete button whose id is the row's position in its list. The add
 * buttons append rows and the delete buttons remove rows by id. The save button rewrites all three
 * files from the screen, starts Configuration and closes the window.
 */
package app.melsato.controller;

import app.melsato.model.FooterModel;
import app.melsato.util.Configuration;
import app.melsato.util.EZButtonType;
import app.melsato.util.EZIcon;
import app.melsato.util.EZSystem;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;
import com.jfoenix.controls.JFXButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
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

/**
 * Fills in the General hooks; initialize calls setToolTip, setButtonListener, clear and
 * initializeState in that order.
 */
public class PrinterSettingControler extends General implements Initializable {

    /**
     * Footer rows shown in tbl_footer and written to footer.cfg on save. Being static, it outlives
     * a single controller, so loadFooterFile clears it before filling it. Each row's delete-button
     * id must equal its index here.
     */
    private static final ObservableList<FooterModel> dataList = FXCollections.observableArrayList();
    /**
     * Profile rows shown in tbl_profile and written to conf/profile.cfg. This list follows the
     * same static, clear-before-load and id-equals-index rules as dataList.
     */
    private static final ObservableList<FooterModel> profileList = FXCollections.observableArrayList();

    @FXML
    private AnchorPane anchorePane;
    @FXML
    private Text txt_nama_printer;
    @FXML
    private RadioButton radio_58;
    @FXML
    private RadioButton radio_75;
    @FXML
    private RadioButton radio_80;
    @FXML
    private TextField txt_breakline;
    @FXML
    private TextArea txt_footer;
    @FXML
    private Button btn_add;
    @FXML
    private Button btn_simpan;
    @FXML
    private TableView<FooterModel> tbl_footer;
    @FXML
    private TableColumn<FooterModel, String> clm_footer;
    @FXML
    private TableColumn<FooterModel, JFXButton> clm_delete;
    
    /**
     * The paths are relative, so the files are resolved against the process working directory.
     */
    private final String mFileFooter = "conf/footer.cfg";
    private final String mFileSize = "conf/printer.cfg";
    
    /**
     * Shared by several methods; each use opens a fresh writer or reader on one file and closes it
     * before the next.
     */
    private CsvWriter mWriter;
    private CsvReader mReader;
    
    @FXML
    private ToggleGroup size;
    @FXML
    private TextField txt_length_58;
    @FXML
    private TextField txt_length_75;
    @FXML
    private TextField txt_length_80;
    @FXML
    private AnchorPane anchorePane1;
    @FXML
    private TextArea txt_profile;
    @FXML
    private Button btn_add_profile;
    @FXML
    private TableView<FooterModel> tbl_profile;
    @FXML
    private TableColumn<FooterModel, String> clm_profile;
    @FXML
    private TableColumn<FooterModel, JFXButton> clm_delete_profile;
   

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Column wrapping and input setup come first, and the text areas are emptied, before any
        // file contents are loaded.
        setToolTip();
        setButtonListener();
        clear();
        initializeState();
    }

    @Override
    public void initializeState() {
        // Order matters: cekFileExist must create footer.cfg and printer.cfg before
        // loadFooterFile and loadPrinter open them. An IOException in any step is logged and skips
        // the steps after it.
        try {
            generateProfile();
            cekFileExist();
            loadFooterFile();
            loadPrinter();
        } catch (IOException ex) {
            loggingerror(ex);
        }
    }
    
    /**
     * Shows the default printer name, then fills the size fields from printer.cfg. For example,
     * the record "58=32;1" gives tPaperSize "58", tLength "32" and aktif true, so txt_length_58
     * shows 32 and radio_58 is selected.
     */
    private void loadPrinter() throws FileNotFoundException, IOException{
        String tPrinterName = EZSystem.getDefaultPrinter();
        txt_nama_printer.setText(tPrinterName);
        
        mReader = new CsvReader(mFileSize, ';', Charset.defaultCharset());
        
        int index = 0;
        String tPaperSize,tLength;
        boolean aktif;
        
        // printer.cfg is read by position: the first three records are paper sizes, and every
        // record from the fourth on is treated as the breakline entry. Each record's first field
        // must contain "=", or the [1] lookup throws ArrayIndexOutOfBoundsException; the split
        // keeps an empty value, so a field saved empty is shown empty.
        while (mReader.readRecord()) {
            if(index < 3){
                tPaperSize = mReader.get(0).split("=")[0];
                tLength    = mReader.get(0).split("=", -1)[1];
                // Only the exact text "1" selects the radio; any other flag clears it.
                aktif      = mReader.get(1).equals("1") ? true : false;
                // Within the first three records, a size other than 58, 75 or 80 matches no case
                // and is ignored.
                switch (tPaperSize){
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
                // With the default file, "breakline=1" puts 1 in txt_breakline.
                txt_breakline.setText(mReader.get(0).split("=", -1)[1]);
            }
            index++;
        }
        mReader.close();
    }
    
    /**
     * When conf/profile.cfg is missing, three default profile lines are written. The file is then
     * read back, and the first field of each record becomes a profile row. Its delete button gets
     * the record's index as id.
     */
    private void generateProfile() throws IOException {
        String tFile = "conf/profile.cfg";
        CsvWriter writer = new CsvWriter(tFile,';', Charset.defaultCharset());
        File file = new File(tFile);
        if (!file.exists()) {
            writer.write("EZ Payment");
            writer.endRecord();
            writer.write("Pembayaran Online");
            writer.endRecord();
            writer.write("080000000000");
            writer.endRecord();
            
            writer.flush();
            writer.close();
        }
        
        CsvReader reader = new CsvReader(tFile, ';', Charset.defaultCharset());
        int index = 0;
        
        // Both the static list and the table are emptied so that a reload does not duplicate
        // earlier rows.
        profileList.clear();
        tbl_profile.getItems().clear();
        
        while (reader.readRecord()) {
            String footer = reader.get(0);

            JFXButton btndelete = getButton(EZButtonType.BTN_DELETE, "");
            btndelete.setId("" + index);
            setButtonOnTableViewProfile(btndelete);
            FooterModel model = new FooterModel(footer, btndelete);
            profileList.add(model);

            index++;
        }
        reader.close();
        loadToTableProfile();
    }
    
    /**
     * Creates footer.cfg with a single "Terima Kasih" line and printer.cfg with default sizes,
     * each only when absent; existing files are left untouched.
     */
    private void cekFileExist() throws IOException{
        File file = new File(mFileFooter);
        if(!file.exists()){
            file.createNewFile();
            mWriter = new CsvWriter(mFileFooter,';',Charset.defaultCharset());
            mWriter.write("Terima Kasih");
            mWriter.endRecord();
            
            mWriter.flush();
            mWriter.close();
        }
        
        file = new File(mFileSize);
        if(!file.exists()){
            file.createNewFile();
            mWriter = new CsvWriter(mFileSize,';',Charset.defaultCharset());
            // The default layout matches what loadPrinter reads and simpan writes: 58 at length 32
            // active, 75 and 80 inactive, then breakline 1.
            mWriter.write("58=32");
            mWriter.write("1");
            mWriter.endRecord();
            
            mWriter.write("75=40");
            mWriter.write("0");
            mWriter.endRecord();
            
            mWriter.write("80=50");
            mWriter.write("0");
            mWriter.endRecord();
            
            mWriter.write("breakline=1");
            mWriter.endRecord();
            
            mWriter.flush();
            mWriter.close();
        }
    }
    
    public void setButtonOnTableView(JFXButton button) {
        // Deletes the row whose index is this button's id, then renumbers the remaining buttons so
        // each id again equals its row index. For example, removing row 1 of three turns the last
        // button's id from 2 into 1; without that, its next click would remove the wrong row or go
        // out of range.
        button.setOnAction(evt -> {
            int index = Integer.parseInt(button.getId());
            dataList.remove(index);

            for (int i = 0; i < dataList.size(); i++) {
                dataList.get(i).getBtndelete().setId("" + i);
            }
            // The table already shows dataList, so this mainly reapplies the column factories.
            loadToTable();
        });
    }
    
    public void setButtonOnTableViewProfile(JFXButton button) {
        button.setOnAction(evt -> {
            int index = Integer.parseInt(button.getId());
            profileList.remove(index);

            for (int i = 0; i < profileList.size(); i++) {
                profileList.get(i).getBtndelete().setId("" + i);
            }
            loadToTableProfile();
        });
    }
    
    /**
     * Rebuilds dataList from footer.cfg. Each record's first field is one footer line, and its
     * delete button gets the record's index as id, as generateProfile does for profiles.
     */
    private void loadFooterFile() throws FileNotFoundException, IOException{
        
        mReader = new CsvReader(mFileFooter,';',Charset.defaultCharset());
        int index = 0;
        dataList.clear();
        tbl_footer.getItems().clear();
        
        while(mReader.readRecord()){
            String footer = mReader.get(0);

            JFXButton btndelete = getButton(EZButtonType.BTN_DELETE, "");
            btndelete.setId("" + index);
            setButtonOnTableView(btndelete);

            FooterModel model = new FooterModel(footer, btndelete);
            dataList.add(model);

            index++;
            
        }
        mReader.close();
        loadToTable();
    }
    
    private void setValueColum() {
        // PropertyValueFactory finds the footer and btndelete properties on FooterModel by
        // reflection, so these strings must match its accessor names.
        clm_footer.setCellValueFactory(new PropertyValueFactory("footer"));
        clm_delete.setCellValueFactory(new PropertyValueFactory("btndelete"));
    }
    
    private void setValueColumProfile() {
        clm_profile.setCellValueFactory(new PropertyValueFactory("footer"));
        clm_delete_profile.setCellValueFactory(new PropertyValueFactory("btndelete"));
    }

    private void loadToTable() {
        setValueColum();
        tbl_footer.setItems(dataList);
    }
    
    private void loadToTableProfile() {
        setValueColumProfile();
        tbl_profile.setItems(profileList);
    }
    

    @Override
    public void setButtonListener() {
        // Runs the focus request later on the FX thread, after initialize has returned.
        Platform.runLater(() -> {
            txt_footer.requestFocus();
        });
        
        btn_add.setOnAction(evt -> {
            // Only completely empty text is rejected; whitespace-only text is added as a row.
            if(txt_footer.getText().length() > 0){
                addFooter();
            } else {
                EZSystem.showAllert(new Alert(Alert.AlertType.WARNING), "Mohon isi footer", EZIcon.ICON_APPS);
                txt_footer.requestFocus();
            }
        });
        
        btn_add_profile.setOnAction(evt -> {
            if(txt_profile.getText().length() > 0){
                addProfile();
            } else {
                EZSystem.showAllert(new Alert(Alert.AlertType.WARNING), "Mohon isi Profile", EZIcon.ICON_APPS);
                txt_profile.requestFocus();
            }
        });
        
        // Saving comes first. If simpan throws, the error is logged, Configuration is not started
        // and the window stays open.
        btn_simpan.setOnAction(evt -> {
            try {
                simpan();
                new Configuration().start();
                
                Stage stage = (Stage)btn_simpan.getScene().getWindow();
                stage.close();
            } catch (IOException ex) {
                loggingerror(ex);
            }
        });
        
    }
    
    /**
     * Overwrites printer.cfg in the four-record layout loadPrinter expects, then rewrites
     * footer.cfg and conf/profile.cfg with one record per row. Field text is written as is, so an
     * empty length field becomes "58=" and reloads as empty.
     */
    private void simpan() throws IOException{
        
        mWriter = new CsvWriter(mFileSize,';', Charset.defaultCharset());
        
        mWriter.write("58="+txt_length_58.getText());
        // Each radio's state becomes the "1" or "0" flag that loadPrinter compares against "1".
        mWriter.write(radio_58.isSelected()? "1" : "0");
        mWriter.endRecord();
        
        mWriter.write("75="+txt_length_75.getText());
        mWriter.write(radio_75.isSelected()? "1" : "0");
        mWriter.endRecord();
        
        mWriter.write("80="+txt_length_80.getText());
        mWriter.write(radio_80.isSelected()? "1" : "0");
        mWriter.endRecord();
        
        mWriter.write("breakline="+txt_breakline.getText());
        mWriter.endRecord();
        
        mWriter.flush();
        mWriter.close();
        
        
        mWriter = new CsvWriter(mFileFooter,';', Charset.defaultCharset());
        // Rows are written in list order, which is also the order they are read back.
        for(FooterModel footerModel : dataList){
            mWriter.write(footerModel.getFooter());
            mWriter.endRecord();
        }
        mWriter.endRecord();
        
        mWriter.flush();
        mWriter.close();
        
        String tFile = "conf/profile.cfg";
        CsvWriter writer = new CsvWriter(tFile,';', Charset.defaultCharset());
        for(FooterModel footerModel : profileList){
            writer.write(footerModel.getFooter());
            writer.endRecord();
        }
        writer.endRecord();
        
        writer.flush();
        writer.close();
    }

    @Override
    public void clear() {
        txt_footer.setText("");
        txt_profile.setText("");
    }

    @Override
    public void setToolTip() {
        btn_simpan.setCursor(Cursor.HAND);
        btn_add.setCursor(Cursor.HAND);
        setNumericTextfield(txt_breakline);
        setLimitTexfield(txt_breakline, 1);
        setColumnWidth();
    }
    
    private void setColumnWidth(){
        setWrapingColumnTable(clm_footer, Pos.CENTER_LEFT);
        setWrapingColumnTable(clm_profile, Pos.CENTER_LEFT);
    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void addFooter() {
        // The new button's id is the list size before the add, which is the index the row will
        // occupy. With two rows present, the id is "2".
        JFXButton btndelete = getButton(EZButtonType.BTN_DELETE, "");
        String index = "" + dataList.size();
        btndelete.setId(index);
        setButtonOnTableView(btndelete);
        
        dataList.add(new FooterModel(txt_footer.getText(), btndelete));
        loadToTable();
        
        txt_footer.setText("");
        txt_footer.requestFocus();
    }
    
    private void addProfile() {
        // Profile rows get the same id scheme as addFooter.
        JFXButton btndelete = getButton(EZButtonType.BTN_DELETE, "");
        String index = "" + profileList.size();
        btndelete.setId(index);
        setButtonOnTableViewProfile(btndelete);
        
        profileList.add(new FooterModel(txt_profile.getText(), btndelete));
        loadToTableProfile();
        
        txt_profile.setText("");
        txt_profile.requestFocus();
    }

}
