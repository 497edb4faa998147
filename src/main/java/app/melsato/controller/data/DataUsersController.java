/*
 * Lists active users in a table, one row per user, with edit, delete and change-password buttons
 * on each row. initialize sizes the pane and columns, requests focus for the table, then calls
 * clear. clear runs loadDataUsers, which queries the V_Users source, rebuilds the static dataList
 * and binds it to the table. A SQLException during the load is logged and does not stop the form
 * from opening.
 */
package app.melsato.controller.data;

import app.melsato.controller.General;
import app.melsato.model.DataUsersModel;
import app.melsato.table.V_Users;
import app.melsato.util.EZButtonType;

import com.jfoenix.controls.JFXButton;

import java.io.IOException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;

public class DataUsersController extends General implements Initializable {
	/**
	 * The list is static, so every instance of this controller shares it. It is cleared before
	 * each reload so rows are not appended twice.
	 */
	private static final ObservableList<DataUsersModel> dataList = FXCollections.observableArrayList();
	@FXML
	private AnchorPane AnchorPane;
	@FXML
	private TableView<DataUsersModel> tbl_data;
	@FXML
	private TableColumn<DataUsersModel, String> clm_no;
	@FXML
	private TableColumn<DataUsersModel, String> clm_user_id;
	@FXML
	private TableColumn<DataUsersModel, String> clm_karyawan;
	@FXML
	private TableColumn<DataUsersModel, JFXButton> clm_edit;
	@FXML
	private TableColumn<DataUsersModel, JFXButton> clm_delete;
	@FXML
	private TableColumn<DataUsersModel, JFXButton> clm_change_password;
	@FXML
	private Button btn_tambah;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		setToolTip();
		setButtonListener();
		clear();
	}

	@Override
	public void setButtonListener() {
		Platform.runLater(() -> {
			tbl_data.requestFocus();
		});
		btn_tambah.setOnAction((evt) -> {

		});
	}

	@Override
	public void clear() {
		try {
			loadDataUsers();
		} catch (SQLException ex) {
			loggingerror(ex);
		}
	}

	@Override
	public void setToolTip() {

		btn_tambah.setCursor(Cursor.HAND);

		AnchorPane.setPrefWidth(getLebar());
		AnchorPane.setPrefHeight(getPanjang());
		// The fractions given to the six columns add up to 1.00.
		setColumnWithProperty(false, tbl_data, clm_no, 0.05, false, Pos.CENTER_LEFT);
		setColumnWithProperty(false, tbl_data, clm_user_id, 0.25, false, Pos.CENTER_LEFT);
		setColumnWithProperty(false, tbl_data, clm_karyawan, 0.40, false, Pos.CENTER_LEFT);
		setColumnWithProperty(false, tbl_data, clm_edit, 0.10, false, Pos.CENTER_LEFT);
		setColumnWithProperty(false, tbl_data, clm_delete, 0.10, false, Pos.CENTER_LEFT);
		setColumnWithProperty(false, tbl_data, clm_change_password, 0.10, false, Pos.CENTER_LEFT);
	}

	@Override
	public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	private void loadDataUsers() throws SQLException {
		// Only rows whose ACTIVE column equals 1 are read. Table and column names come from the
		// V_Users constants, not from literals.
		String tSQL = "SELECT * FROM " + V_Users.TABLENAME.get() + " WHERE " + V_Users.ACTIVE.get() + "=1";
		ResultSet result = selectFromDatabase(tSQL);
		tbl_data.getItems().clear();
		dataList.clear();
		int index = 0;
		while (result.next()) {
			// Row numbers start at 1 and count rows in result order, so the third row read gets no
			// "3".
			index++;
			String userid = result.getString(V_Users.USERID.get());
			String username = result.getString(V_Users.USERNAME.get());
			String password = result.getString(V_Users.PASSWORD.get());

			JFXButton btnedit = getButton(EZButtonType.BTN_EDIT, "Rubah");
			JFXButton btndelete = getButton(EZButtonType.BTN_DELETE, "Hapus");
			JFXButton btnchangepassword = getButton(EZButtonType.BTN_CHANGE_PASSWORD, "Rubah Password");

			DataUsersModel model = new DataUsersModel(index + "", userid, username, password, btnedit, btndelete, btnchangepassword);
			dataList.add(model);
		}
		loadToTable();
	}

	private void loadToTable() {
		setValueColum();
		tbl_data.setItems(dataList);
	}

	private void setValueColum() {
		// PropertyValueFactory looks up these names as JavaFX properties or getters on
		// DataUsersModel. A name that matches neither leaves that column's cells empty.
		clm_no.setCellValueFactory(new PropertyValueFactory<>("no"));
		clm_user_id.setCellValueFactory(new PropertyValueFactory<>("userID"));
		clm_karyawan.setCellValueFactory(new PropertyValueFactory<>("userName"));
		clm_edit.setCellValueFactory(new PropertyValueFactory<>("btnedit"));
		clm_delete.setCellValueFactory(new PropertyValueFactory<>("btndelete"));
		clm_change_password.setCellValueFactory(new PropertyValueFactory<>("btnchangepassword"));
	}

}
