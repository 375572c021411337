/*
 * Sorts shipments by a caller-chosen list of sort keys, and each key carries its own ascending or
 * descending direction. The caller sets the key list with setSortOrder before comparing, and also
 * sets the status table with setDefaultStatusTypes when the Status key is used. compare walks the
 * keys and turns dates, address text, zip codes, names, address indexes or status order into a
 * result for each key. compareDates cuts timestamps down to whole minutes. The direction is stored
 * on the SortType enum constants themselves, so every comparator that uses those constants shares
 * it.
 */
package com.evvatro.driver.shipment;

import com.evvatro.driver.AlphanumericComparator;
import com.evvatro.driver.OptionsItemBase;
import com.evvatro.driver.R;
import com.evvatro.driver.data.ObjectList;
import com.evvatro.driver.syncdata.DefaultStatusType;
import com.evvatro.driver.syncdata.Shipment;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ShipmentComparator implements Comparator<Shipment> {

	/**
	 * Sort keys in priority order. While this is null, compare reports every pair as equal.
	 */
	private List<SortType> mSortOrdering;
	/**
	 * Status table whose DST_Order values rank shipments for the Status key.
	 */
	private ObjectList<DefaultStatusType> mDefaultStatusTypes;
	
	/**
	 * Static, so one AlphanumericComparator instance serves every ShipmentComparator.
	 */
	private static AlphanumericComparator mAlphanumericComparator = new AlphanumericComparator();

	@Override
	public int compare(Shipment lhs, Shipment rhs) {
		int result = 0;
		if (mSortOrdering != null && lhs != null && rhs != null) {
			// Keys are compared in list order and the first key that differs decides, giving 1 or -1
			// in that key's direction. Example: keys [Status, ShipmentDate] with a status difference
			// give that status result, and only equal statuses fall back to the date.
			for (SortType ordering : mSortOrdering) {
				int compareResult = 0;
				switch (ordering) {
					case AddressIndex:
						// If either side has no index, compareResult stays 0, so this key ties and
						// the next key decides.
						if (lhs.getAddressIndex() != null && rhs.getAddressIndex() != null) {
							compareResult = (lhs.getAddressIndex() - rhs.getAddressIndex());
						}
	
						break;
					case ShipmentDate:
						compareResult = compareDates(lhs.getSHI_ShipmentDate(), rhs.getSHI_ShipmentDate());

						break;
					case EarliestPickupTime:
						compareResult = compareDates(lhs.getSHI_EarliestPickUpDateTime(), rhs.getSHI_EarliestPickUpDateTime());

						break;
					case LatestPickupTime:
						compareResult = compareDates(lhs.getSHI_LatestPickUpDateTime(), rhs.getSHI_LatestPickUpDateTime());

						break;
					case EarliestDeliveryTime:
						compareResult = compareDates(lhs.getSHI_EarliestDeliveryDateTime(), rhs.getSHI_EarliestDeliveryDateTime());

						break;
					case LatestDeliveryTime:
						compareResult = compareDates(lhs.getSHI_LatestDeliveryDateTime(), rhs.getSHI_LatestDeliveryDateTime());
	
						break;
					case AddressFrom:
						// Street and street number are joined by a space, e.g. "Main 12", and
						// compared with the alphanumeric comparator rather than plain String
						// order.
						String lhsFrom = lhs.getAddressFrom().getADR_Street() + " " + lhs.getAddressFrom().getADR_StreetNo();
						String rhsFrom = rhs.getAddressFrom().getADR_Street() + " " + rhs.getAddressFrom().getADR_StreetNo();
						compareResult = mAlphanumericComparator.compare(lhsFrom, rhsFrom);
	
						break;
					case AddressTo:
						String lhsTo = lhs.getAddressTo().getADR_Street() + " " + lhs.getAddressTo().getADR_StreetNo();
						String rhsTo = rhs.getAddressTo().getADR_Street() + " " + rhs.getAddressTo().getADR_StreetNo();
						compareResult = mAlphanumericComparator.compare(lhsTo, rhsTo);
						
						break;
					case AddressFromZipcode:
						// String.compareTo compares character codes, so this order is
						// case-sensitive and does not treat digits as numbers.
						compareResult = lhs.getAddressFrom().getADR_ZipCode().compareTo(rhs.getAddressFrom().getADR_ZipCode());
						
						break;
					case AddressToZipcode:
						compareResult = lhs.getAddressTo().getADR_ZipCode().compareTo(rhs.getAddressTo().getADR_ZipCode());
						
						break;
					case SenderName:
						// The sender name is taken from the from-address's first address line and
						// compared the same way as the zip codes.
						compareResult = lhs.getAddressFrom().getADR_AddrLine1().compareTo(rhs.getAddressFrom().getADR_AddrLine1());
						
						break;
					case ReceiverName:
						compareResult = lhs.getAddressTo().getADR_AddrLine1().compareTo(rhs.getAddressTo().getADR_AddrLine1());
						
						break;
					case Status: 
						// -1 marks a status not found in the table, so that shipment ranks as
						// order -1.
						int lhsOrder = -1;
						int rhsOrder = -1;
						for (DefaultStatusType status : mDefaultStatusTypes) {
							if (lhs.getCurrentStatus().getSHS_DST_Id() == status.getDST_Id()) {
								lhsOrder = status.getDST_Order();
							}
							
							if (rhs.getCurrentStatus().getSHS_DST_Id() == status.getDST_Id()) {
								rhsOrder = status.getDST_Order();
							}
							
							// Stops scanning once both orders are known.
							if (lhsOrder != -1 && rhsOrder != -1) {
								break;
							}
						}
						
						// Example: the lhs status has DST_Order 2 and the rhs status has 5, giving
						// -3, which becomes -1 under Ascending.
						compareResult = lhsOrder - rhsOrder;
						
						break;
				case LastDepartureScanTime:
					Date shi_lastDepartureScanTime1 = lhs.getSHI_LastDepartureScanTime();
					Date shi_lastDepartureScanTime2 = rhs.getSHI_LastDepartureScanTime();
					compareResult = compareDates(shi_lastDepartureScanTime1,shi_lastDepartureScanTime2);

					break;
				// Manual, and any other key without a case, contributes 0, so it never decides the
				// order.
				default:
					break;
				}
				
				// More significant values take precedence...
				if (compareResult != 0) {
					// Descending flips the sign: compareResult 3 under Descending returns -1.
					return ordering.getDirection().asInt() * Integer.signum(compareResult);
				}
			}
		}
		
		// Still 0 when no key list is set, when either shipment is null, or when every key ties.
		return result;
	}

	/**
	 * Compares two timestamps to the minute in the default time zone and returns the
	 * Calendar.compareTo result.
	 */
	private int compareDates(Date lhsDate, Date rhsDate) {
        Calendar lhsCalendar = Calendar.getInstance();
        if (lhsDate == null) {
            // Null counts as the epoch, so under Ascending a missing date sorts before any later
            // date.
            lhsCalendar.setTime(new Date(0)); // Jan 1 1970 GMT
        } else {
            lhsCalendar.setTime(lhsDate);
        }

        Calendar rhsCalendar = Calendar.getInstance();
        if (rhsDate == null) {
            rhsCalendar.setTime(new Date(0));
        } else {
            rhsCalendar.setTime(rhsDate);
        }

        // Alleen tot op de minuut vergelijken...
        lhsCalendar.set(Calendar.MILLISECOND, 0);
        lhsCalendar.set(Calendar.SECOND, 0);

        rhsCalendar.set(Calendar.MILLISECOND, 0);
        rhsCalendar.set(Calendar.SECOND, 0);

        // Example: 10:15:59 and 10:15:02 on the same day both become 10:15:00 and compare equal.
        return lhsCalendar.compareTo(rhsCalendar);
    }
	
	public ShipmentComparator() {
		
	}
	
	/**
	 * Must be set before Status is used as a key. The list is kept by reference.
	 */
	public void setDefaultStatusTypes(ObjectList<DefaultStatusType> defaultStatusTypes) {
		mDefaultStatusTypes = defaultStatusTypes;
	}
	
	/**
	 * The caller's list is kept by reference, so later changes to it affect later comparisons.
	 */
	public void setSortOrder(List<SortType> sortOrdering) {
		mSortOrdering = sortOrdering;
	}
	
	/**
	 * Sort keys offered as options. Each constant carries a display string resource, an optional
	 * position and a direction that can be changed.
	 */
	public enum SortType implements OptionsItemBase {
		Manual(R.string.manual),
		Status(R.string.status),
		AddressIndex(R.string.address_index),
		ShipmentDate(R.string.shipment_date),
		EarliestPickupTime(R.string.earliest_pickup_time),
		LatestPickupTime(R.string.latest_pickup_time),
		EarliestDeliveryTime(R.string.earliest_delivery_time),
		LatestDeliveryTime(R.string.latest_delivery_time),
		SenderName(R.string.sender_name),
		ReceiverName(R.string.receiver_name),
		AddressFrom(R.string.address_from),
		AddressTo(R.string.address_to),
		AddressFromZipcode(R.string.address_from_zipcode),
		AddressToZipcode(R.string.address_to_zipcode),
		LastDepartureScanTime(R.string.latest_scan_time);

		
		/**
		 * Sets the direction on the enum constant itself and returns the constant for chaining,
		 * e.g. Status.setDirection(Direction.Descending) inside a key list.
		 */
		public SortType setDirection(Direction direction) {
			mDirection = direction;
			return this;
		}
		
		public Direction getDirection() {
			return mDirection;
		}
		
		@Override
		public int getResName() {
			return mResName;
		}

		@Override
		public int getOrdinal() {
			return ordinal();
		}
		
		/**
		 * Not read by compare.
		 */
		public void setPosition(Integer position) {
			mPosition = position;
		}
		
		public Integer getPosition() {
			return mPosition;
		}

		private SortType(int resName) {
			mResName = resName;
		}

		private int mResName;
		private Integer mPosition = null;
		
		/**
		 * Every constant starts as Ascending.
		 */
		private Direction mDirection = Direction.getDefaultDirection(); 

		/**
		 * The multiplier applied to a key's sign in compare: 1 keeps it and -1 reverses it.
		 */
		public enum Direction {
			Ascending(1) ,
			Descending(-1)
			;

			
			public int asInt() {
				return mInc;
			}

			private int mInc = 0;

			private Direction(int inc) {
				mInc = inc;
			}
			
			public static Direction getDefaultDirection() {
				return Ascending;
			}
		
			/**
			 * Switches to the other direction, e.g. Ascending gives Descending.
			 */
			public Direction getNextDirection() {
				if (this == Direction.Ascending)
					return Direction.Descending;
				return Direction.Ascending;
			}
		}
	}

}
