/*
 * Describes one settings row: a title, an optional current value, and flags for arrow, switch,
 * underline and check decorations. Equality and hashing use all six fields. The mask constructor
 * fills defaults for any of the last five, and the shorter constructors delegate to it with mask
 * 0.
 */
package live.video;

import kotlin.jvm.internal.Intrinsics;

public final class LiveSettingItem {
    public final String currentValue;
    public boolean withArrow;
    /**
     * Boxed so that null is a third state. equals compares it null-safely and hashCode counts null
     * as 0.
     */
    public Boolean withSwitch;
    public boolean withUnderline;
    public boolean withCheck;
    public final String title;

    /**
     * Bits 2, 4, 8, 16 and 32 default currentValue, withArrow, withSwitch, withUnderline and
     * withCheck. Bit 1 is never tested, so title is always taken as passed. Example: mask 12 gives
     * a null switch and no arrow.
     */
    public LiveSettingItem(String title, String currentValue, boolean withArrow, Boolean withSwitch, boolean withUnderline, boolean withCheck, int mask) {
        currentValue = (mask & 2) != 0 ? null : currentValue;
        withArrow = (mask & 4) != 0 ? false : withArrow;
        withSwitch = (mask & 8) != 0 ? null : withSwitch;
        withUnderline = (mask & 16) != 0 ? false : withUnderline;
        withCheck = (mask & 32) != 0 ? false : withCheck;
        this.title = title;
        this.currentValue = currentValue;
        this.withArrow = withArrow;
        this.withSwitch = withSwitch;
        this.withUnderline = withUnderline;
        this.withCheck = withCheck;
    }

    public LiveSettingItem(String title, String currentValue, boolean withArrow) {
        // Mask 0 keeps every argument, so the switch is null and underline and check are false.
        this(title, currentValue, withArrow, null, false, false, 0);
    }

    public LiveSettingItem(String title, String currentValue) {
        this(title, currentValue, false);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LiveSettingItem)) {
            return false;
        }
        LiveSettingItem liveSettingItem = (LiveSettingItem) obj;
        if (!Intrinsics.areEqual(this.title, liveSettingItem.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.currentValue, liveSettingItem.currentValue)) {
            return false;
        }
        if (this.withArrow != liveSettingItem.withArrow) {
            return false;
        }
        if (!Intrinsics.areEqual(this.withSwitch, liveSettingItem.withSwitch)) {
            return false;
        }
        if (this.withUnderline != liveSettingItem.withUnderline) {
            return false;
        }
        return this.withCheck == liveSettingItem.withCheck;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order equals compares them, multiplying the running total
        // by 31 before each next term. title must be non-null here, or this throws
        // NullPointerException.
        int titleHash = this.title.hashCode() * 31;
        String value = this.currentValue;
        int valueHash = (titleHash + (value == null ? 0 : value.hashCode())) * 31;
        // Booleans contribute 1 or 0. The arrow term is later multiplied by 31 three more times,
        // so flipping withArrow alone shifts the hash by 31^3 = 29791.
        int arrowHash = this.withArrow ? 1 : 0;
        int arrowResult = (valueHash + arrowHash) * 31;
        Boolean withSwitch = this.withSwitch;
        int switchHash = (arrowResult + (withSwitch == null ? 0 : withSwitch.hashCode())) * 31;
        int underlineHash = this.withUnderline ? 1 : 0;
        int underlineResult = (switchHash + underlineHash) * 31;
        int checkHash = this.withCheck ? 1 : 0;
        return underlineResult + checkHash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("LiveSettingItem(title=");
        builder.append(this.title);
        builder.append(", currentValue=");
        builder.append(this.currentValue);
        builder.append(", withArrow=");
        builder.append(this.withArrow);
        builder.append(", withSwitch=");
        builder.append(this.withSwitch);
        builder.append(", withUnderline=");
        builder.append(this.withUnderline);
        builder.append(", withCheck=");
        builder.append(this.withCheck);
        builder.append(')');
        return builder.toString();
    }
}
