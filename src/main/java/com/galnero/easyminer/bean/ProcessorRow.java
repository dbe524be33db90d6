/*
 * Builds the on-screen row for one ProcessorBean as four labels added to the given composite. The
 * texts are copied from the bean once, in the constructor, so later changes to the bean appear
 * only if the labels are updated through the getters; dispose removes all four labels.
 */
package com.galnero.easyminer.bean;

import com.galnero.easyminer.util.Constants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class ProcessorRow {

	private Label processorName;
	private Label speed;
	private Label temp;
	private Label spacer;
	
	/**
	 * Labels join client in creation order (name, speed, spacer, temp), and that order is their
	 * position among client's children. The Section argument is not used.
	 */
	public ProcessorRow(Section s, Composite client, FormToolkit toolkit, ProcessorBean processorBean)
	{
		processorName = new Label(client, SWT.NONE);
		toolkit.adapt(processorName, true, true);
		processorName.setText(processorBean.getName()+" "+processorBean.getId());
		// the font is shared by all rows, so a disposed row leaves no font behind
		processorName.setFont(SWTResourceManager.getFont("Calibri", 10, SWT.NORMAL));
		processorName.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		processorName.setBackground(Constants.getBFLBackgroundColor());

		speed = new Label(client, SWT.NONE);
		toolkit.adapt(speed, true, true);
		speed.setText("Speed: " + processorBean.getSpeedValue());
		speed.setFont(SWTResourceManager.getFont("Calibri", 10, SWT.NORMAL));
		speed.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		speed.setBackground(Constants.getBFLBackgroundColor());

		// The spacer gets no toolkit adaptation, text or colours.
		spacer = new Label(client, SWT.NONE);

		// Unlike the name and speed labels, temp gets no explicit font.
		temp = new Label(client, SWT.NONE);
		toolkit.adapt(temp, true, true);
		temp.setText("Temp: " + processorBean.getTemperatureValue()
				+ "\u00b0C");
		temp.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		temp.setBackground(Constants.getBFLBackgroundColor());
	
	}
	
	/**
	 * Disposes whichever labels the fields hold now. A setter swaps only the stored reference, so
	 * a label replaced through a setter is not disposed by this call.
	 */
	public void dispose()
	{
		processorName.dispose();
		speed.dispose();
		temp.dispose();
		spacer.dispose();
	}

	public Label getProcessorName() {
		return processorName;
	}

	public void setProcessorName(Label processorName) {
		this.processorName = processorName;
	}

	public Label getSpeed() {
		return speed;
	}

	public void setSpeed(Label speed) {
		this.speed = speed;
	}


	public Label getTemp() {
		return temp;
	}


	public void setTemp(Label temp) {
		this.temp = temp;
	}
	
}
