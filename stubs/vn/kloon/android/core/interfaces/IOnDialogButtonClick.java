// Stand-in for the maker's unavailable helper library (vn.kloon.android.core): dialog button
// callback, written from its callers.
package vn.kloon.android.core.interfaces;

public interface IOnDialogButtonClick {
	/** msg is the text of the button pressed. */
	void onClickEvent(String msg);
}
