/*
 * Names the kinds of call-log entry that the widget draws icons for. fromCode turns a
 * CallLog.Calls type code into one of them by comparing it against each known constant in turn.
 * Any other code, including 0, gives UNKNOWN.
 */
package app.widget;

import android.provider.CallLog;

public enum CallType {

    INCOMING,
    OUTGOING,
    MISSED,
    VOICEMAIL,
    REJECTED,
    BLOCKED,
    ANSWERED_EXTERNALLY,
    UNKNOWN;

    public static CallType fromCode(int type){
        if (type == CallLog.Calls.INCOMING_TYPE){
            return INCOMING;
        }

        if (type == CallLog.Calls.OUTGOING_TYPE){
            return OUTGOING;
        }

        if (type == CallLog.Calls.MISSED_TYPE){
            return MISSED;
        }

        if (type == CallLog.Calls.VOICEMAIL_TYPE){
            return VOICEMAIL;
        }

        if (type == CallLog.Calls.REJECTED_TYPE){
            return REJECTED;
        }

        if (type == CallLog.Calls.BLOCKED_TYPE){
            return BLOCKED;
        }

        if (type == CallLog.Calls.ANSWERED_EXTERNALLY_TYPE){
            return ANSWERED_EXTERNALLY;
        }

        return UNKNOWN;
    }
}
