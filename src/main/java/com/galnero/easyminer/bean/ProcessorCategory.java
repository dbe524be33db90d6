/*
 * A ProcessorBean that also owns a map of child ProcessorBeans keyed by string.
 */
package com.galnero.easyminer.bean;

import java.util.HashMap;
import java.util.Map;

public class ProcessorCategory extends ProcessorBean {

	private Map<String, ProcessorBean> processors;
	
	public ProcessorCategory()
	{
		processors = new HashMap<String, ProcessorBean>();
	}
	
	/**
	 * Returns the live map, not a copy, so callers add and remove children directly.
	 */
	public Map<String, ProcessorBean> getProcessors()
	{
		return processors;
	}
	
}
