// Stand-in for the Baidu location SDK: one position fix with the city it lies in.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * City name as the geocoder gives it (e.g. "舟山市"), null when it could not be found.
     */
    public String getCity() {
        return city;
    }
}
