package softlenz.web;

/**
 * An error whose message is meant to be shown to the user as it is.
 */
public class ToInterfaceException extends RuntimeException {

	public ToInterfaceException(String message) {
		super(message);
	}
}
