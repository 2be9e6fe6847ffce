package cz.dorvezo.forms.activity;

/**
 * Base activity of the app's form screens.
 */
public class Activity extends cz.dorvezo.app.Activity {
}
