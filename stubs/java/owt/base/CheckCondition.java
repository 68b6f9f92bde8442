// Stand-in for the OWT client SDK (owt.base.CheckCondition): argument and state checks.
package owt.base;

public final class CheckCondition {
    /** A check on what the caller hands in. */
    public static void RCHECK(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("null argument");
        }
    }

    /** A check on the SDK's own state. */
    public static void DCHECK(Object object) {
        if (object == null) {
            throw new IllegalStateException("null state");
        }
    }
}
