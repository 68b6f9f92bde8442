/*
 * Empty class whose only shown use is as the last parameter type of the SignInOptions constructor.
 */
package signin.api;

public final class SignInConstants {

}
