// Stand-in for the maker's unavailable helper library (vn.kloon.android.core): unchecked, since
// callers throw and catch it without declaring it.
package vn.kloon.android.core.exceptions;

public class ApplicationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ApplicationException(String message) {
		super(message);
	}

	public ApplicationException(Throwable cause) {
		super(cause);
	}
}
