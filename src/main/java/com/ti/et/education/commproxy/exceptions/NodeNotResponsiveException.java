package com.ti.et.education.commproxy.exceptions;

/**
 * Thrown when a node does not answer, or is not connected.
 */
public class NodeNotResponsiveException extends Exception {
}
