/*
 * Holds one field's name with its old and new string values, linked to the FormManager passed in.
 */
package cn.com.quaralio.form;

class FormManager$ChangeItem {
	String fieldName;
	String oldValue;
	String newValue;
	
	final FormManager manager;
	
	public FormManager$ChangeItem(FormManager manager, String fName, String oldVal, String newVal) {
		this.manager = manager;
		fieldName = fName;
		oldValue = oldVal;
		newValue = newVal;
	}

}
