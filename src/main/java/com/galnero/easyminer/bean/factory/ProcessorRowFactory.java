package com.galnero.easyminer.bean.factory;

import com.galnero.easyminer.bean.ProcessorBean;
import com.galnero.easyminer.bean.ProcessorRow;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * 
 * ProcessorRowFactory
 * 
 * Factory for creating a ProcessorRow. Simplifies the creation to a single call.
 * 
 */
public class ProcessorRowFactory {

	/**
	 * Creates a ProcessorRow
	 */
	public static ProcessorRow createProcessorRow(Section section, Composite composite, FormToolkit formToolkit, ProcessorBean bean) {
		// Passes the arguments through unchanged, so a ProcessorRow built here matches one built
		// with its own constructor.
		return new ProcessorRow(section, composite, formToolkit, bean);
	}
}
