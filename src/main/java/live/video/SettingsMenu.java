/*
 * Holds the currently selected settings menu entry. Each entry carries a Japanese display title
 * and supplies its own icon through a per-constant override.
 */
package live.video;

import jp.dranevia.android.production.R;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SettingsMenu {
    /**
     * Public and mutable; it starts as the constructor argument, which nothing checks for null.
     */
    public SettingsMenuItem selected;

    public enum SettingsMenuItem {
        INFORMATION("お知らせ", null) {
            @Override
            public int getIconResId() {
                // 0 is never a valid Android resource id, so this entry has no icon.
                return 0;
            }
        },
        COMPANY("運営会社", null) {
            @Override
            public int getIconResId() {
                return R.drawable.ic_building;
            }
        },
        CONTACT("お問い合わせ", null) {
            @Override
            public int getIconResId() {
                return R.drawable.ic_mail;
            }
        },
        TERMS("利用規約", null) {
            @Override
            public int getIconResId() {
                return R.drawable.ic_document;
            }
        },
        COININFO("STAGEBOXコインをご利用のお客様へ", null) {
            @Override
            public int getIconResId() {
                return R.drawable.ic_coin;
            }
        };

        public final String title;

        /**
         * The marker argument is ignored; every constant passes null.
         */
        SettingsMenuItem(String title, DefaultConstructorMarker marker) {
            this.title = title;
        }

        public abstract int getIconResId();
    }

    public SettingsMenu(SettingsMenuItem settingsMenuItem) {
        this.selected = settingsMenuItem;
    }
}
