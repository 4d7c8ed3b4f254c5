package com.calvitia.template_core.ui.welcome.model;

/**
 * Content of a welcome page, as the app hands it to the activity (setWelcomePagerList,
 * setWelcomeScreenDetails); the welcome screens get it back through their listeners.
 */
public class WelcomePagerModel {
}
