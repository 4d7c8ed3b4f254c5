package com.calvitia.template_core.ui.welcome.model;

/**
 * Look of the welcome pages, as the app hands it to the activity (setWelcomePageThemeDetails).
 */
public class WelcomePageTheme {
}
