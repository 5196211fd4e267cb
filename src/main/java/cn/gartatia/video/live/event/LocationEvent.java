/*
 * Carries one resolved place, an address and a city, as an event; both fields are public and can
 * still be changed after it is posted.
 */
package cn.gartatia.video.live.event;

/**
 * The place found by the location client. location.LocationEvent is the same event under its
 * other name; it extends this one, so subscribers of either type get what is posted.
 */
public class LocationEvent {
    public String address;
    public String city;

    public LocationEvent(String address, String city) {
        this.address = address;
        this.city = city;
    }
}
