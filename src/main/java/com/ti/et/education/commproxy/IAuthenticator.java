package com.ti.et.education.commproxy;

/**
 * The caller's credentials for a class session.
 */
public interface IAuthenticator {
}
