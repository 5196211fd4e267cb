/*
 * Plain holder of three text fields, each starting empty rather than null.
 */
package cn.gartatia.video.live.model;

public class GameGambleBean {
    // 人的名称
    public String name = "";
    public String player = "";
    public String stake = "";
}
