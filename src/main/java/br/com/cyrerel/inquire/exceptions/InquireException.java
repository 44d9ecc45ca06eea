/*
 * Checked exception carrying only a message, and the parent of UnauthorizedException.
 */
package br.com.cyrerel.inquire.exceptions;

public class InquireException extends Exception {
    private static final long serialVersionUID = -4715918691654716930L;

    public InquireException(String string) {
        super(string);
    }
}
