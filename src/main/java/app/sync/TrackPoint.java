package app.sync;

import android.location.Location;

/**
 * RU: Класс точки-трека
 */
public class TrackPoint {
    /**
     * Immutable: every field is final and set once by the constructor. An id of -1 marks a point
     * that has no id assigned yet.
     */
    private final int id;
    private final double lat;
    private final double lon;
    private final int speed;
    private final int heading;
    private final int satellites;
    private final int eventId;
    private final long time;
    private final int inputStatus;
    private final int locationSource;
    private final int locationRadius;
    private final String extData;

    /**
     * @param id ID (также можно использовать -1 если ID не назначен)
     * @param lat Latitude широта
     * @param lon Longitude долгота
     * @param speed Скорость
     * @param heading Направление
     * @param satellites Количество спутников
     * @param eventId Код события
     * @param time Время получения данных
     * @param inputStatus Инпут статус
     * @param extData Любые данные ввиде строки или null
     * @param locationSource Источник координат
     * @param locationRadius Радиус точности координаты
     */
    public TrackPoint(int id, double lat, double lon, int speed, int heading, int satellites, int eventId, long time, int inputStatus, int locationSource, int locationRadius, String extData) {
        this.id = id;
        this.lat = lat;
        this.lon = lon;
        this.speed = speed;
        this.heading = heading;
        this.satellites = satellites;
        this.eventId = eventId;
        this.time = time;
        this.inputStatus = inputStatus;
        this.locationSource = locationSource;
        this.locationRadius = locationRadius;
        this.extData = extData;
    }

    /**
     * RU: Тот же конструктор, но с только -1 в качестве ID
     */
    public TrackPoint(double lat, double lon, int speed, int heading, int satellites, int eventId, long time, int inputStatus, int locationSource, int locationRadius, String extData) {
        // Delegates with id -1, the marker for a point without an assigned id.
        this(-1, lat, lon, speed, heading, satellites, eventId, time, inputStatus, locationSource, locationRadius, extData);
    }

    public int getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getSpeed() {
        return speed;
    }

    public int getHeading() {
        return heading;
    }

    public int getSatellites() {
        return satellites;
    }

    public int getEventId() {
        return eventId;
    }

    public long getTime() {
        return time;
    }

    public int getInputStatus() {
        return inputStatus;
    }

    public int getLocationSource() {
        return locationSource;
    }

    public int getLocationRadius() {
        return locationRadius;
    }

    public String getExtData() {
        return extData;
    }

    /**
     * RU: Расчитываем расстояние до location в км (не учитывается высота над поверхностью)
     */
    public double distanceTo(Location location) {
        // Haversine great-circle distance on a sphere of radius 6367 km, with altitude ignored.
        // Example: two points one degree of latitude apart on the same meridian give 6367 * π/180
        // ≈ 111.1 km.
        double R = 6367.0; // Радиус Земли в км
        double lat_a = this.lat;
        double lat_b = location.getLatitude();
        double lon_a = this.lon;
        double lon_b = location.getLongitude();
        // Degrees to radians. Latitudes are converted separately because the cosine terms below
        // need absolute latitudes, not only the differences.
        double lat_r_a = Math.PI / 180 * lat_a;
        double lat_r_b = Math.PI / 180 * lat_b;

        double dlat = Math.PI / 180 * (lat_b - lat_a);
        double dlon = Math.PI / 180 * (lon_b - lon_a);
        double a = Math.pow(Math.sin(dlat / 2), 2) + Math.cos(lat_r_a) * Math.cos(lat_r_b) * Math.pow(Math.sin(dlon / 2), 2);
        // The atan2 form of the central angle. c is in radians, so R * c is in the units of R
        // (km).
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return R * c;
    }

    @Override
    public String toString() {
        // extData is printed in quotes, so a missing value shows as 'null'.
        return "Record{" +
                "id=" + id +
                ", lat=" + lat +
                ", lon=" + lon +
                ", speed=" + speed +
                ", heading=" + heading +
                ", satellites=" + satellites +
                ", eventId=" + eventId +
                ", time=" + time +
                ", inputStatus=" + inputStatus +
                ", extData='" + extData + '\'' +
                ", locationSource=" + locationSource +
                ", locationRadius=" + locationRadius +
                '}';
    }
}
