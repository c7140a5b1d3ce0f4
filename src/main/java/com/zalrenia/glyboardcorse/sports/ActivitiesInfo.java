/*
 * Plain holders for one ride and its recorded track points, with getters and setters and no logic.
 * Every value, the numbers included, is text.
 */
package com.zalrenia.glyboardcorse.sports;

import java.util.List;

/**
 * Rides as the server's activityRoute.php "get" lists them.
 */
public class ActivitiesInfo {

    /**
     * Field names differ from the server keys, as the notes on the fields say. MyListViewAdapters
     * parses distance, timeInterval, time and topSpeed with Double.parseDouble, so there they must
     * be numeric text; null or other text throws.
     */
    public static class ActivitiesBean {
        /** metres */
        private String distance;
        /** start, epoch seconds (server "time") */
        private String timeInterval;
        /** duration, seconds (server "timeLong") */
        private String time;
        /** m/s */
        private String topSpeed;
        /**
         * The ride's track points in list order; null until it is set.
         */
        private List<LocationBean> location;

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getTimeInterval() {
            return timeInterval;
        }

        public void setTimeInterval(String timeInterval) {
            this.timeInterval = timeInterval;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTopSpeed() {
            return topSpeed;
        }

        public void setTopSpeed(String topSpeed) {
            this.topSpeed = topSpeed;
        }

        public List<LocationBean> getLocation() {
            return location;
        }

        public void setLocation(List<LocationBean> location) {
            this.location = location;
        }

        /**
         * One track point: altitude, latitude and longitude, each kept as a string, with no unit
         * or datum given here.
         */
        public static class LocationBean {
            private String altitude;
            private String latitude;
            private String longitude;

            public String getAltitude() {
                return altitude;
            }

            public void setAltitude(String altitude) {
                this.altitude = altitude;
            }

            public String getLatitude() {
                return latitude;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }
        }
    }
}
