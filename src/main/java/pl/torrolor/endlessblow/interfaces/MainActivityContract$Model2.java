package pl.torrolor.endlessblow.interfaces;

public interface MainActivityContract$Model2 {
    void addHpAfterRewardedAd(final String login);
}
