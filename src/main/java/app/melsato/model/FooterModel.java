/*
 * Pairs one footer string with its own delete button and exposes both through getters and setters.
 * It implements Model.
 */
package app.melsato.model;

import com.jfoenix.controls.JFXButton;

public class FooterModel implements Model {
	
	 private String footer;
	 /**
	  * As a JavaFX node, this button can have only one parent, so it must not be shared between
	  * instances.
	  */
	 private JFXButton btndelete;

	public FooterModel(String footer, JFXButton btndelete) {
		super();
		this.footer = footer;
		this.btndelete = btndelete;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public JFXButton getBtndelete() {
		return btndelete;
	}

	public void setBtndelete(JFXButton btndelete) {
		this.btndelete = btndelete;
	}
	 
	 

}
