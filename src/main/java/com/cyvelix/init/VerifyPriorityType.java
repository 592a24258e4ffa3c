/*
 * Two choices, one of which a UserInfo carries.
 */
package com.cyvelix.init;

/** Which of the user's identifiers the help desk checks first: e-mail or phone. */
public enum VerifyPriorityType {
    VerifyPriorityTypeEmail,
    VerifyPriorityTypePhone
}
