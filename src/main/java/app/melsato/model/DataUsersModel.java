package app.melsato.model;

import com.jfoenix.controls.JFXButton;

/**
 * One row of the user list: the row number, the user's id, name and stored password, and the
 * edit, delete and change-password buttons. The password is kept but no column shows it.
 */
public class DataUsersModel implements Model {

	private String no;
	private String userID;
	private String userName;
	/**
	 * No getter returns this value.
	 */
	private String password;
	private JFXButton btnedit;
	private JFXButton btndelete;
	private JFXButton btnchangepassword;

	/**
	 * Every field is set only here. The class has no setters, so a changed row needs a new
	 * instance.
	 */
	public DataUsersModel(String no, String userID, String userName, String password, JFXButton btnedit,
			JFXButton btndelete, JFXButton btnchangepassword) {
		super();
		this.no = no;
		this.userID = userID;
		this.userName = userName;
		this.password = password;
		this.btnedit = btnedit;
		this.btndelete = btndelete;
		this.btnchangepassword = btnchangepassword;
	}

	public String getNo() {
		return no;
	}

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public JFXButton getBtnedit() {
		return btnedit;
	}

	public JFXButton getBtndelete() {
		return btndelete;
	}

	public JFXButton getBtnchangepassword() {
		return btnchangepassword;
	}

}
