/*
 * Builds short text ids from the current time in milliseconds, written in base 64 over a fixed
 * 64-character digit set. encode turns a non-negative long into those digits. nextId encodes the
 * clock and compares the result with the timestamp kept from the previous call in static state; a
 * repeat gets a dot and a per-timestamp sequence number appended.
 */
package app.idgen;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class IdGenerator {

    // 1: Base Set
    private static char[]    DIGITS        = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_"
                                                   .toCharArray();

    // 2: Radix
    private static int       BASE          = DIGITS.length;

    // 3: Last generated time stamp
    private static String    lastTimestamp = null;

    // 4: Sequence within the same time stamp
    private static int       sequence      = 0;

    // 5: Reverse Map
    private static Map<Character, Integer> charIndex = new HashMap<Character, Integer>(
                                                             BASE);
    static {
        // Maps each digit character back to its position, so looking up 'A' gives 10.
        for (int i = 0; i < BASE; i++) {
            final char c = DIGITS[i];
            charIndex.put(c, i);
        }
    }

    public static String encode(long v) {
        StringBuilder builder = new StringBuilder();
        // The do-while runs at least once, so v = 0 still yields "0" rather than an empty string.
        do {

            // Digits come out least significant first, so each is inserted at the front; e.g. v =
            // 65 gives 65 % 64 = 1, then 1, so the result is "11".
            builder.insert(0, DIGITS[(int) (v % BASE)]);

            v /= BASE;
        } while (v > 0);

        return builder.toString();
    }

    public static String nextId() {

        String timestamp = encode(new Date().getTime());

        // A new time value resets the sequence, so the first id in a millisecond is the bare
        // timestamp and later ones in the same millisecond get ".0", ".1" and so on.
        if (!timestamp.equals(lastTimestamp)) {
            lastTimestamp = timestamp;
            sequence = 0;

            return timestamp;
        } else {

            return timestamp + "." + encode(sequence++);
        }
    }
}
