/*
 * Immutable event telling listeners whether a transfer in a given direction is currently active.
 */
package event;

import java.util.EventObject;

public class DataTransferEventObject extends EventObject {
	private static final long serialVersionUID = 6941362164022354773L;
	private Direction mDirection;
	private boolean mActive;

	public DataTransferEventObject(Object source, Direction direction, boolean active) {
		super(source);
		
		mDirection = direction;
		mActive = active;
	}

	public Direction getDirection() {
		return mDirection;
	}

	public boolean getActive() {
		return mActive;
	}

	
	/**
	 * None lets an event describe no direction at all.
	 */
	public enum Direction {
		None,
		Up,
		Down
	}
}
