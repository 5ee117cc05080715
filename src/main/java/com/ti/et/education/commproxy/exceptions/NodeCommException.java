package com.ti.et.education.commproxy.exceptions;

/**
 * Thrown when a call to a node fails.
 */
public class NodeCommException extends Exception {
}
