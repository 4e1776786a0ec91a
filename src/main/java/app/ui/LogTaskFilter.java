/*
 * A predicate that matches task maps whose "id" value equals the "id" in the map given at
 * construction. Two missing ids also match, since areEqual treats two nulls as equal.
 */
package app.ui;

import java.util.HashMap;
import java.util.function.Predicate;

import kotlin.jvm.internal.Intrinsics;

public final class LogTaskFilter implements Predicate {
    public final HashMap log;

    public LogTaskFilter(HashMap map) {
        this.log = map;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        HashMap task = (HashMap) obj;
        Intrinsics.checkNotNullParameter(task, "task");
        return Intrinsics.areEqual(task.get("id"), this.log.get("id"));
    }
}
