// Stand-in for the Facebook SDK's FacebookException (the SDK signs in through the Facebook app); the stand-in never fails.
package com.facebook;

public class FacebookException extends RuntimeException {
}
