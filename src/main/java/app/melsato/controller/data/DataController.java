/*
 * Shows one data form at a time inside pane_load, starting with the users list. On load it sizes
 * the layout from getWidth and getHeight and wires the users menu button to load DataUsers.fxml.
 * It then fires that button on the next UI pulse, so the list opens without a click.
 */
package app.melsato.controller.data;

import app.melsato.controller.General;

import com.jfoenix.controls.JFXButton;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

public class DataController extends General implements Initializable {
	@FXML
	private AnchorPane AnchorPane;
	@FXML
	private JFXButton menu_harga_jual;
	@FXML
	private Pane pane_load;
	@FXML
	private JFXButton menu_users;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		setToolTip();
		setButtonListener();
	}

	@Override
	public void setButtonListener() {
		menu_users.setOnAction((evt) -> {
			try {
				// On an IOException the error is only logged, and pane_load stays empty because
				// loadForm clears it before loading.
				loadForm("/app/melsato/fxml/DataUsers.fxml", "Form Profile", evt);
			} catch (IOException ex) {
				loggingerror(ex);
			}
		});

		Platform.runLater(() -> {
			menu_users.requestFocus();
			menu_users.fire();
		});
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setToolTip() {
		// With getWidth() at 1366, the pane gets a preferred width of 1166 and setLebar receives
		// 1116. The height works the same way with 225 and 360.
		AnchorPane.setPrefWidth(getWidth() - 200.0);
		setLebar(getWidth() - 250.0);
		AnchorPane.setPrefHeight(getHeight() - 225.0);
		setPanjang(getHeight() - 360.0);

		menu_users.setCursor(Cursor.HAND);
		menu_harga_jual.setCursor(Cursor.HAND);
	}

	@Override
	public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
		pane_load.getChildren().clear();
		pane_load.getChildren().add(FXMLLoader.load(getClass().getResource(pUrl)));
	}

}
