// Stand-in for the maker's sign-in service (IAM): the error its API calls throw.
package com.adventnet.iam;

public class IAMException extends Exception {

    public IAMException(String message, Throwable cause) {
        super(message, cause);
    }
}
