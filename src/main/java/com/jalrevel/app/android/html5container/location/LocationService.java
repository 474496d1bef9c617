/*
 * Defines a location source that is set up through initialize and then read through
 * getCurrentLocation, which hands back a Location holder. Location carries the raw fix
 * (coordinates, altitude, accuracy, speed, bearing) next to address text and a type tag. Each
 * field has a plain getter and setter, so a source fills in only the fields it knows.
 */
package com.jalrevel.app.android.html5container.location;

public interface LocationService {

	void initialize();

	/**
	 * JSBridgeTest expects the page's location call to answer null before any fix exists, so
	 * callers should be ready for no location yet.
	 */
	Location getCurrentLocation();

	/**
	 * Unset fields keep Java defaults: 0.0 or 0f for numbers and null for text. A latitude and
	 * longitude of 0,0 therefore cannot be told apart from no value at all.
	 */
	public class Location {

		private double longitude;
		private double latitude;
		private double altitude;
		private float accuracy;
		private float speed;
		private float bearing;
		private String country;
		private String province;
		private String city;
		private String cityCode;
		private String district;
		private String street;
		private String streetNum;
		private String poiName;
		private String address;
		private String adCode;
		/**
		 * JSBridgeTest expects GPS here for a fix that came from the GPS provider.
		 */
		private String type;

		public double getLongitude() {
			return longitude;
		}

		/**
		 * Setters store values as given, with no range or null check and no synchronization.
		 */
		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getAltitude() {
			return altitude;
		}

		public void setAltitude(double altitude) {
			this.altitude = altitude;
		}

		public float getAccuracy() {
			return accuracy;
		}

		public void setAccuracy(float accuracy) {
			this.accuracy = accuracy;
		}

		public float getSpeed() {
			return speed;
		}

		public void setSpeed(float speed) {
			this.speed = speed;
		}

		public float getBearing() {
			return bearing;
		}

		public void setBearing(float bearing) {
			this.bearing = bearing;
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public String getProvince() {
			return province;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getCityCode() {
			return cityCode;
		}

		public void setCityCode(String cityCode) {
			this.cityCode = cityCode;
		}

		public String getDistrict() {
			return district;
		}

		public void setDistrict(String district) {
			this.district = district;
		}

		public String getStreet() {
			return street;
		}

		public void setStreet(String street) {
			this.street = street;
		}

		public String getStreetNum() {
			return streetNum;
		}

		public void setStreetNum(String streetNum) {
			this.streetNum = streetNum;
		}

		public String getPoiName() {
			return poiName;
		}

		public void setPoiName(String poiName) {
			this.poiName = poiName;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getAdCode() {
			return adCode;
		}

		public void setAdCode(String adCode) {
			this.adCode = adCode;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

	}

}
