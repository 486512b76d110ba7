package pl.torrolor.endlessblow.interfaces;

import pl.torrolor.endlessblow.model.Profile;

public interface MainActivityContract$Model {
    String setHp(final String login, final int hpRegenerated);

    Profile getProfile();
}
