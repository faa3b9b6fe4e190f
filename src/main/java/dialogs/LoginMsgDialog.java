/*
 * Declares an empty class with no members or behaviour.
 */
package dialogs;

public class LoginMsgDialog {
}
