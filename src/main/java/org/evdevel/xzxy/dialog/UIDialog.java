/*
 * Builds a 960x540 framed dialog: a nine-patch background with a nine-patch border, a title image
 * near the top, and a close button in the top-right corner. These surround a panel that subclasses
 * fill in content().
 */
package org.evdevel.xzxy.dialog;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.evdevel.gdx.core.base.BaseDialog;
import com.evdevel.gdx.core.interfaces.SingleClickListener;
import com.evdevel.gdx.core.layout.Division;

import org.evdevel.xzxy.assets.LoadPubAssets;
import org.evdevel.xzxy.drawables.DivisionDrawable;

/**
 * 带标题图和关闭按钮的 960x540 对话框; 子类在 content() 里填充 panel
 */
public abstract class UIDialog extends BaseDialog {
	protected Division panel;

	public abstract void content();

	public abstract TextureRegion setTitleTexture();

	/**
	 * Runs from BaseDialog's constructor, so content() and setTitleTexture() run before subclass
	 * fields are initialised.
	 */
	@Override
	public void build() {
		// Both patches keep 40 pixels unstretched on each side; offsets of 0 draw the border over
		// the whole background.
		NinePatch border = new NinePatch(LoadPubAssets.atlas_public.findRegion("62"), 40, 40, 40, 40);
		NinePatch ninePatch = new NinePatch(LoadPubAssets.atlas_public.findRegion("50"), 40, 40, 40, 40);
		DivisionDrawable dd = new DivisionDrawable(ninePatch, 960, 540,
				new DivisionDrawable.DivisionDrawableStyle(border, 0f, 0f));
		add(dd);

		Division division = new Division(dd.getWidth(), dd.getHeight());
		ImageButton close = new ImageButton(LoadPubAssets.skin, "close");
		close.addListener(new SingleClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				hide();
			}
		});
		// Top-right corner: x is 960 minus the button width, and y is 540 minus its height.
		close.setPosition(division.getWidth() - close.getWidth(), division.getHeight() - close.getHeight());
		Image titleImage = new Image(setTitleTexture());
		titleImage.setPosition(350, 480);

		// panel must exist before content() fills it.
		panel = new Division();
		content();
		division.add(panel);
		// addActor places the close button and the title at their absolute positions, outside the
		// Table's cell layout.
		division.addActor(close);
		division.addActor(titleImage);
		dd.addActor(division);
	}
}
