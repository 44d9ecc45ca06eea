/*
 * Converts Retrofit errors whose HTTP reply has status 401 into UnauthorizedException. Errors with
 * no reply or with any other status pass through unchanged.
 */
package br.com.cyrerel.inquire.exceptions;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AccessErrorHandler implements ErrorHandler {
    @Override public Throwable handleError(RetrofitError e) {
        Response r = e.getResponse();
        if (r != null && r.getStatus() == 401) {
            return new UnauthorizedException(e);
        }
        return e;
    }
}
