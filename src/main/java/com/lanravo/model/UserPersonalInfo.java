/*
 * Holds a birth date as a string, read through one getter.
 */
package com.lanravo.model;

public class UserPersonalInfo {
    private String birthDate;

    public String getBirthDate() {
        return birthDate;
    }
}
