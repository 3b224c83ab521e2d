/*
 * Holds a place as zip code, city and state plus optional coordinates, and compares it either with
 * another such object by zip code or with an Android fix by distance.
 */
package com.obdaro.android;

import java.io.Serializable;

public class Location implements Serializable{
	private static final long serialVersionUID = 4872458472285503373L;
	private String zipCode = null;
	private String city = null;
	private String state = null;
	private Double latitude = null, longitude = null;
	
	public Location(){ }
	
	/**
	 * A null fix becomes coordinates 0.0, 0.0 rather than leaving them unset.
	 */
	public Location(android.location.Location location){
		if(location == null){
			latitude = 0.00d;
			longitude = 0.00d;
		}else{
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}
	
	@Override
	public String toString(){
		// Unset fields print as "null": a Location built from a fix at 1.5, 2.5 prints "null, null
		// null(1.5, 2.5)".
		String toString =  city + ", " + state + "  " + zipCode;
		if(latitude != null && longitude != null){
			toString += "(" + latitude + ", " + longitude + ")";
		}
		return toString;
	}
	
	public Double getLatitude() {
		return this.latitude == null ? 0:this.latitude;
	}
	
	public Double getLongitude() {
		return this.longitude == null ? 0:this.longitude;
	}
	
	public String getZipCode(){
		return this.zipCode;
	}
	
	/**
	 * True when the Android fix lies within radius meters of this point, measured with distanceTo;
	 * without both coordinates the result is false.
	 */
	private boolean equals(android.location.Location androidLocationThat, float radius){
		boolean inRange = false;
		
		if(this.latitude != null && this.longitude != null){
			//Put our lat/lon into an android location
			android.location.Location androidLocationThis = new android.location.Location("temp");
			androidLocationThis.setLatitude(this.latitude);
			androidLocationThis.setLongitude(this.longitude);
			
			float distanceTo = androidLocationThat.distanceTo(androidLocationThis);
			if(distanceTo <= radius){
				//within range
				inRange = true;
			}
		}
		return inRange;
	}
	
	@Override
	public boolean equals(Object object) {
		// Two of these objects are equal when their zip codes match, with both null counting as a
		// match.
		if(object instanceof Location){
			String otherZipCode = ((Location) object).getZipCode();
			return zipCode == null ? otherZipCode == null : zipCode.equals(otherZipCode);
		}else if(object instanceof android.location.Location){
			//android locations are equal when within 1000 meters
			return equals((android.location.Location)object, 1000);
		}else{
			return super.equals(object);
		}
	}
}
