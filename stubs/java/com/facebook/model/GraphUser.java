// Stand-in for the Facebook SDK, a sign-in and sharing service that cannot be reached here: only
// the members that the app calls.
package com.facebook.model;

public interface GraphUser {
}
