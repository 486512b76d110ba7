/*
 * Holds one right-drawer entry, built through the nested Builder. The Builder's constructor
 * demands the amount, while section name, title, icon and user are optional and stay null or 0
 * when not given. After building, only amount and expanded can change; expanded is not set by the
 * Builder, so every item starts collapsed.
 */
package pl.torrolor.endlessblow.model;

import lombok.Getter;
import lombok.Setter;

/**
 * One entry of the right drawer: a section name, a potion with its amount, or an observed user.
 * An amount of -1 marks an entry without an amount.
 */
@Getter
public class RightDrawerItem {
    /**
     * Settable so an entry's amount can be changed in place without building a new item.
     */
    @Setter
    private int amount;
    private final String sectionName;
    private final String title;
    private final int icon;
    private final User user;
    /**
     * Starts false for every built item and is changed only through its setter.
     */
    @Setter
    private boolean expanded;

    private RightDrawerItem(Builder builder) {
        amount = builder.amount;
        sectionName = builder.sectionName;
        title = builder.title;
        icon = builder.icon;
        user = builder.user;
    }

    /**
     * Each setter returns the same Builder, so calls can be chained before build.
     */
    public static class Builder {
        private final int amount;
        private String sectionName;
        private String title;
        private int icon;
        private User user;

        /**
         * The amount is the only value the Builder cannot be made without; pass -1 for an entry
         * without one.
         */
        public Builder(int amount) {
            this.amount = amount;
        }

        public Builder sectionName(String sectionName) {
            this.sectionName = sectionName;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder icon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder user(User user) {
            this.user = user;
            return this;
        }

        public RightDrawerItem build() {
            return new RightDrawerItem(this);
        }
    }
}
