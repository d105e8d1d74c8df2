/*
 * Holds one point of interest as nullable public fields and turns its type into map display
 * values: a GeoPoint from the coordinates, an icon code string and a color. getIconId and getColor
 * switch on Type, so Type must be set before either is called, and getPosition needs both
 * coordinates set; a null in any of these throws NullPointerException. The nested enum gives each
 * type a fixed integer, and fromValue maps that integer back to a type.
 */
package com.selrozo.movescount.model;

import android.graphics.Color;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.maps.GeoPoint;

import org.joda.time.DateTime;

public class PointOfInterest {

	public Float Altitude = null;
	public DateTime CreationLocalTime = null;
	public Float Latitude = null;
	public Float Longitude = null;
	public String Name = null;
	public Integer POIID = null;
	public PointOfInterestType Type = null;

	public GeoPoint getPosition() {
		// Unboxes both Float fields to double, so the point has only the float precision of the
		// stored coordinates.
		return new GeoPoint(Latitude.doubleValue(), Longitude.doubleValue());
	}

	public String getIconId() {
		String iconId = null;
		// Only nine types have an icon code; every other type falls to default and returns null,
		// so callers must handle a missing icon. River and Water share the same code.
		switch (Type) {
			case PointOfInterestType_BigGame:
				iconId = "0xe330";
				break;
			case PointOfInterestType_SmallGame:
				iconId = "0xe331";
				break;
			case PointOfInterestType_Bird:
				iconId = "0xe332";
				break;
			case PointOfInterestType_Shot:
				iconId = "0xe333";
				break;
			case PointOfInterestType_Prints:
				iconId = "0xe325";
				break;
			case PointOfInterestType_River:
				iconId = "0xe318";
				break;
			case PointOfInterestType_Rock:
				iconId = "0xe314";
				break;
			case PointOfInterestType_Water:
				iconId = "0xe318";
				break;
			case PointOfInterestType_Waterfall:
				iconId = "0xe320";
				break;
			default:
				break;
		}
		return iconId;
	}

	public int getColor() {
		int color = Color.BLACK;
		// Types without a case keep Color.BLACK. Shot alone takes the orange resource, and the
		// other eight types that have icons take the background resource.
		switch (Type) {
			case PointOfInterestType_BigGame:
			case PointOfInterestType_SmallGame:
			case PointOfInterestType_Bird:
			case PointOfInterestType_Prints:
			case PointOfInterestType_River:
			case PointOfInterestType_Rock:
			case PointOfInterestType_Water:
			case PointOfInterestType_Waterfall:
				color = SelrozoApplication.getAppResources()
						.getColor(R.color.selrozo_background);
				break;
			case PointOfInterestType_Shot:
				color = SelrozoApplication.getAppResources()
						.getColor(R.color.selrozo_orange);
				break;
			default:
				break;
		}
		return color;
	}

	public static enum PointOfInterestType {
		/**
		 * Values run from 0 to 47 in declaration order. Min and Max repeat the values of Building
		 * and Fish, so a lookup by number never returns them.
		 */
		PointOfInterestType_Building(0), PointOfInterestType_Home(1), PointOfInterestType_Car(
				2), PointOfInterestType_Parking(3), PointOfInterestType_Camp(4), PointOfInterestType_Camping(
				5), PointOfInterestType_Food(6), PointOfInterestType_Resaurant(
				7), PointOfInterestType_Cafe(8), PointOfInterestType_Lodging(
				9), PointOfInterestType_Hostel(10), PointOfInterestType_Hotel(
				11), PointOfInterestType_Water(12), PointOfInterestType_River(
				13), PointOfInterestType_Lake(14), PointOfInterestType_Coast(
				15), PointOfInterestType_Mountain(16), PointOfInterestType_Hill(
				17), PointOfInterestType_Valley(18), PointOfInterestType_Cliff(
				19), PointOfInterestType_Forest(20), PointOfInterestType_Crossroads(
				21), PointOfInterestType_Sight(22), PointOfInterestType_Begin(
				23), PointOfInterestType_End(24), PointOfInterestType_Geocache(
				25), PointOfInterestType_Waypoint(26), PointOfInterestType_Road(
				27), PointOfInterestType_Trail(28), PointOfInterestType_Rock(
				29), PointOfInterestType_Meadow(30), PointOfInterestType_Cave(
				31), PointOfInterestType_Emergency(32), PointOfInterestType_Information(
				33), PointOfInterestType_Peak(34), PointOfInterestType_Waterfall(
				35), PointOfInterestType_FishingSpot(36), PointOfInterestType_Bedding(
				37), PointOfInterestType_Prints(38), PointOfInterestType_Rub(
				39), PointOfInterestType_Scrape(40), PointOfInterestType_Stand(
				41), PointOfInterestType_TrailCam(42), PointOfInterestType_BigGame(
				43), PointOfInterestType_SmallGame(44), PointOfInterestType_Bird(
				45), PointOfInterestType_Shot(46), PointOfInterestType_Fish(
				47), PointOfInterestType_Min(0), PointOfInterestType_Max(47);

		private int type;

		private PointOfInterestType(int type) {
			this.type = type;
		}

		public final int toInt() {
			return type;
		}

		@Override
		public final String toString() {
			return Integer.valueOf(type).toString();
		}

		// Enum string-extension
		private String text;

		private PointOfInterestType(String text) {
			this.text = text;
		}

		public final String getText() {
			return text;
		}

		// find PointOfInterestType from it's text. return null if string not found
		public static PointOfInterestType fromString(String text) {
			if (text != null) {
				for (PointOfInterestType b : PointOfInterestType.values()) {
					if (text.equalsIgnoreCase(b.text != null ? b.text : b.name())) {
						return b;
					}
				}
			}
			return null;
		}

		public static PointOfInterestType fromValue(Integer value) {
			if (value != null) {
				for (PointOfInterestType b : PointOfInterestType.values()) {
					// Unboxes value and returns the first match in declaration order: 0 gives
					// Building rather than Min, and 47 gives Fish rather than Max.
					if (value == b.toInt()) {
						return b;
					}
				}
			}
			return null;
		}

	}
}
