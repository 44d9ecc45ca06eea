/*
 * Signals a 401 reply, keeping the original Retrofit error in a field and using its text as the
 * message.
 */
package br.com.cyrerel.inquire.exceptions;

import retrofit.RetrofitError;

public class UnauthorizedException extends InquireException {
    private final RetrofitError cause;

    public UnauthorizedException(RetrofitError cause) {
        super(cause.toString());
        this.cause = cause;
    }
}
