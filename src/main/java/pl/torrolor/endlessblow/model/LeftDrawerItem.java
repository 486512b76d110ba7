package pl.torrolor.endlessblow.model;

import lombok.Getter;
import lombok.Setter;

/**
 * One entry of the left drawer: title, icon resource and the count shown as a badge when above 0.
 */
@Getter
public class LeftDrawerItem {
    private final String title;
    private final int icon;
    @Setter
    private int count;

    public LeftDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public LeftDrawerItem(String title, int icon, int count) {
        this.title = title;
        this.icon = icon;
        this.count = count;
    }
}
