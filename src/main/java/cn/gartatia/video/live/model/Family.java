/*
 * Serializable record of a family: identity and text fields, counters, role and application state,
 * its master, and its member and show lists. The three booleans default to false, master to an
 * empty Master, and both lists to empty lists, so none of them is null on a new object.
 */
package cn.gartatia.video.live.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Family implements Serializable {

    public class Master implements Serializable
    {
        public String uid;
        public String nickname;
        public String face_s;
    }

    public String id ;
    public String logo;
    public String name;
    public String intro;
    public String notice;
    public int size;
    public int score;
    public String ctime;
    public String ntime;
    public String user_role;
    public boolean is_applied =false ;
    public int application;
    public boolean can_apply =false ;
    public boolean in_family=false;
    public int rank;
    public Master master = new Master();
    public List<User> member = new ArrayList<>();
    public List<Room> show_list = new ArrayList<>();

}
