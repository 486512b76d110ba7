package pl.torrolor.endlessblow.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A player's base stats as the server's getPlayerStatistics returns them; the set...Stat calls
 * write them.
 */
@Getter
@Setter
public class PlayerStatistics {
    private int hpMax;
    private int mpMax;
    private int strength;
    private int speed;
}
