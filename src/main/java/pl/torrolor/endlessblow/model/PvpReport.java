package pl.torrolor.endlessblow.model;

import lombok.Getter;
import lombok.Setter;

/**
 * One PvP report as the server's getPvpReports returns it (Gson keys as the addPvpReport
 * parameters: date in epoch milliseconds, login1, login2).
 */
@Getter
@Setter
public class PvpReport {
    private long date;
    private String login1;
    private String login2;
}
