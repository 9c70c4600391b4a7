package com.lanravo.fragment.dialog;

import com.lanravo.R;

/**
 * What a GeneralAlertDialog for a failed call says.
 */
public enum GeneralAlertDialogType {
    GENERAL_ERROR(R.string.skz_alert_general_error),
    TIMEOUT_ON_JOIN_MATCH(R.string.skz_alert_timeout_join_match);

    final int messageId;

    GeneralAlertDialogType(int aMessageId) {
        messageId = aMessageId;
    }
}
