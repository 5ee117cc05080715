package com.ti.et.education.commproxy;

/**
 * Identifies a node, a student's handheld.
 */
public interface INodeID {
}
