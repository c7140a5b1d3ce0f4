/*
 * Holds one row of the gpsinfo table as plain strings, with the autoincrement key kept in
 * gpsinfoid. The id-less constructor suits insertion, where SQLite assigns the key, while the
 * storage class uses the id-taking constructor when it reads rows back. The no-argument
 * constructor leaves every field null so the setters can fill it.
 */
package com.zalrenia.glyboardcorse.sports;

public class GPSInfo {
     /**
      * Null until the row is read back from the database; the insert path never reads it.
      */
     private Integer gpsinfoid;
     private String location;
     private String timeInterval;
     private String distance;
     private String time;
     private String topspeed;
     private String avgspeed;

     public GPSInfo(  String location, String timeInterval, String distance, String time, String topspeed, String avgspeed){
         this.location=location;
         this.timeInterval=timeInterval;
         this.distance=distance;
         this.time=time;
         this.topspeed=topspeed;
         this.avgspeed=avgspeed;
     }

    public GPSInfo(){

    }
    public GPSInfo(Integer gpsinfoid,  String location, String timeInterval, String distance, String time, String topspeed, String avgspeed){
        this.gpsinfoid=gpsinfoid;
        this.location=location;
        this.timeInterval=timeInterval;
        this.distance=distance;
        this.time=time;
        this.topspeed=topspeed;
        this.avgspeed=avgspeed;
    }
    /**
     * Exposes gpsinfoid under the shorter name id; the delete-by-id and find methods of the
     * storage class take this value.
     */
    public Integer getId() {
        return gpsinfoid;
    }

    public void setId(Integer gpsinfoid) {
        this.gpsinfoid = gpsinfoid;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(String timeInterval) {
        this.timeInterval = timeInterval;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTopspeed() {
        return topspeed;
    }
    public String getAvgspeed() {
        return avgspeed;
    }

    public void setTopspeed(String topspeed) {
        this.topspeed = topspeed;
    }

    public void setAvgspeed(String avgspeed) {
        this.avgspeed = avgspeed;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


    /**
     * Lists every field, including a null id, for logging.
     */
    @Override
    public String toString() {
        return "GPSInfo [gpsinfoid=" + gpsinfoid + ", location=" + location + ", timeInterval=" + timeInterval + ", distance="
                + distance + ", time=" + time + ", topspeed=" + topspeed + ", avgspeed=" + avgspeed + "]";
    }
}
