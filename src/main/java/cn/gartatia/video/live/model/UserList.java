/*
 * Public-field holder for a server reply. Every list starts empty rather than null, so readers can
 * iterate without checks.
 */
package cn.gartatia.video.live.model;

import java.util.ArrayList;
import java.util.List;

/** A page of users as the server sends it: the list, its page size and totals, and the game lists read through it. */
public class UserList {
    public List<User> users = new ArrayList<User>();
    public ArrayList<User> winner = new ArrayList<User>();
    public ArrayList<GameGambleBean> options = new ArrayList<GameGambleBean>();
    /**
     * Stays 20 unless the reply sets it.
     */
    public int rn = 20;
    public int total;
    public int anonymous;

    public List<User> getUsers() {
        return users;
    }
}
