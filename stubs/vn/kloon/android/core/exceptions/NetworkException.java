// Stand-in for the maker's unavailable helper library (vn.kloon.android.core): unchecked, since
// callers throw and catch it without declaring it.
package vn.kloon.android.core.exceptions;

public class NetworkException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NetworkException(String message) {
		super(message);
	}

	public NetworkException(Throwable cause) {
		super(cause);
	}
}
