package pl.torrolor.endlessblow.model;

import lombok.Getter;
import lombok.Setter;

/**
 * The local offline profile, one row of the profile table as DBHelper.getProfile reads it.
 */
@Getter
@Setter
public class Profile {
    private int id;
    private int lvl;
    private int exp;
    private int hp;
    private int hpMax;
    private int mp;
    private int mpMax;
    private int strength;
    private int speed;
    private int lvlPointsAs;
    private int lvlPointsUn;
    private int gold;
}
