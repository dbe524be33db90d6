package com.galnero.easyminer;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.setFixed(true);
		// Ratio 1.0 gives the view the whole page; false hides its title bar.
		layout.addStandaloneView(View.ID, false, IPageLayout.LEFT, 1.0f,
				layout.getEditorArea());
	}
}
