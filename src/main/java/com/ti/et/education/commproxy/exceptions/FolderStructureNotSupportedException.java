package com.ti.et.education.commproxy.exceptions;

/**
 * Thrown when a node cannot hold a folder structure.
 */
public class FolderStructureNotSupportedException extends Exception {
}
