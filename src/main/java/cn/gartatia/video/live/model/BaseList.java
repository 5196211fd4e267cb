/*
 * Room-list payload with heading fields such as title, publisher, show count and an active flag
 * that defaults to true. getItems hands out the backing list itself.
 */
package cn.gartatia.video.live.model;

import java.util.ArrayList;
import java.util.List;

public class BaseList {
    public String actid = "";
    public String title = "";
    public String tag = "";
    public String image = "";
    public User publisher = new User();
    public String showcnt = "";
    public String intro = "";
    public boolean active = true;
    List<Room> items = new ArrayList<>();

    public List<Room> getItems() {
        return items;
    }

}
