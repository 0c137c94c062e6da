/*
 * Checked exception that carries an optional message and no other state.
 */
package no.soldetec.data.model.registration;

public class TooFewPointsException extends Exception
{

    public TooFewPointsException()
    {
    }

    public TooFewPointsException(String message)
    {
        super(message);
    }

}
