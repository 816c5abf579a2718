/*
 * Maps every CallLog.Calls type code through CallType.fromCode and compares it with the expected
 * kind. The codes 0 and 99 fall outside the known set and must give UNKNOWN. Only compile-time
 * constants are used, so a plain JUnit runner suffices.
 */
package app.widget;

import android.provider.CallLog.Calls;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CallTypeTest {

    /** CallLog type codes map to their kinds; any other code is UNKNOWN. */
    @Test
    public void codesMapToKinds() {
        // codes[i] must line up with kinds[i], so both arrays keep the same length and order.
        int[] codes = {Calls.INCOMING_TYPE, Calls.OUTGOING_TYPE, Calls.MISSED_TYPE, Calls.VOICEMAIL_TYPE,
                Calls.REJECTED_TYPE, Calls.BLOCKED_TYPE, Calls.ANSWERED_EXTERNALLY_TYPE, 0, 99};
        CallType[] kinds = {CallType.INCOMING, CallType.OUTGOING, CallType.MISSED, CallType.VOICEMAIL,
                CallType.REJECTED, CallType.BLOCKED, CallType.ANSWERED_EXTERNALLY, CallType.UNKNOWN, CallType.UNKNOWN};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(kinds[i], CallType.fromCode(codes[i]));
        }
    }
}
