/*
 * Builds an about panel for a UIDialog: one wrapped, top-left-aligned orange label inside a fixed
 * 938x463 layout, and an atlas region for the dialog title.
 */
package org.evdevel.xzxy.dialog;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.evdevel.gdx.core.layout.Division;

import org.evdevel.xzxy.assets.LoadPubAssets;

public class AboutDialog extends UIDialog {

	@Override
	public void content() {
		Label neirongLabel = new Label("魔域苍穹", LoadPubAssets.skin,"orange");

		Division layout = new Division();//关于layout

		layout.setSize(938, 463);

		// The label is narrower than the 938-wide layout, and wrapping breaks the text at its 900
		// px width.
		neirongLabel.setSize(900, 420);
		neirongLabel.setAlignment(Align.topLeft);
		neirongLabel.setWrap(true);
		layout.add(neirongLabel, true);
		panel.add(layout, true);
	}

	@Override
	public TextureRegion setTitleTexture() {
		return LoadPubAssets.atlas_public.findRegion("143");
	}
}
