/*
 * Holds only an invitation's id, with no accessors.
 */
package com.lanravo.model;

public class FriendInvitation {
    private String id;
}
