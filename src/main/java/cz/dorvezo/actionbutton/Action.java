package cz.dorvezo.actionbutton;

/**
 * An action button's action; only named by the call view's contract.
 */
public class Action {
}
