/*
 * Event payload carrying an optional Boolean value, which stays null when the source-only
 * constructor is used.
 */
package event;

import java.util.EventObject;

public class BooleanEventObject extends EventObject {
	private static final long serialVersionUID = 485753927942514402L;
	private Boolean mValue = null;
	
	public BooleanEventObject(Object source) {
		super(source);
	}
	
	public BooleanEventObject(Object source, boolean value) {
		super(source);
		mValue = value;
	}
	
	public Boolean getValue() {
		return mValue;
	}
	
	public void setValue(Boolean aValue) {
		mValue = aValue;
	}
}
