package com.ti.et.education.commproxy;

/**
 * Hears nodes finding and losing a class session.
 */
public interface ICommClassSessionListener {

	void classSessionFound(String className, String classDisplayName, INodeID node);

	void classSessionLost(String className, String classDisplayName, INodeID node);
}
