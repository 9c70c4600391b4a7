package com.lanravo.model.events;

/**
 * Posted on the bus when the stored user changed, so the footer can show the new balances.
 */
public class FooterUpdateEvent {
}
