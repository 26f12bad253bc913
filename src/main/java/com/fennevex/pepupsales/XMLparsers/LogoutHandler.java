package com.fennevex.pepupsales.XMLparsers;

/**
 * The logout answer carries only its status.
 */
public class LogoutHandler extends FennevexServerTestHandler {
}
