/*
 * Checked exception carrying only a message, unrelated to InquireException.
 */
package br.com.cyrerel.inquire.exceptions;

public class InquireSystemException extends Exception {
    public InquireSystemException(String string) {
        super(string);
    }

    private static final long serialVersionUID = 4628514467014762741L;
}
