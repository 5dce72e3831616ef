/*
 * Pause dialog. build() creates four buttons in a fixed order (music, effects, back, quit) and
 * labels the first two from the current GameManager volume and effect levels. setClickListener
 * then wires listeners by index, so it must run after build(). show and hide set and clear the
 * Singleton pause flag around the base dialog behaviour.
 */
package org.evdevel.xzxy.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.evdevel.gdx.core.GameManager;
import com.evdevel.gdx.core.base.BaseDialog;
import com.evdevel.gdx.core.interfaces.SingleClickListener;
import com.evdevel.gdx.core.layout.Division;

import java.util.ArrayList;
import java.util.List;

import org.evdevel.xzxy.assets.LoadPubAssets;
import org.evdevel.xzxy.utils.Singleton;

/**
 * 游戏暂停对话框
 * 
 */
public class GamePause extends BaseDialog {
	private List<TextButton> buttons;
	private String[] strArray;
	public SingleClickListener clickListener;

	/**
	 * Music toggle. When muted, it restores the last saved volume, or 1 if the saved value is 0.
	 * Otherwise it saves the current volume in Singleton and sets it to 0. Button 0's text follows
	 * the new state.
	 */
	SingleClickListener musicListener = new SingleClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			if (GameManager.getInstance().getVolume() == 0) {
				GameManager.getInstance().setVolume(
						Singleton.getIntance().getLastMusic() == 0 ? 1
								: Singleton.getIntance().getLastMusic());
				buttons.get(0).setText("声音开");
			} else {
				Singleton.getIntance().setLastMusic(
						GameManager.getInstance().getVolume());
				GameManager.getInstance().setVolume(0);
				buttons.get(0).setText("声音关");
			}
		}
	};

	/**
	 * Same toggle as the music listener, applied to the effect level, Singleton's last sound value
	 * and button 1.
	 */
	SingleClickListener soundListener = new SingleClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			if (GameManager.getInstance().getEffect() == 0) {
				GameManager.getInstance().setEffect(
						Singleton.getIntance().getLastSound() == 0 ? 1
								: Singleton.getIntance().getLastSound());
				buttons.get(1).setText("音效开");
			} else {
				Singleton.getIntance().setLastSound(
						GameManager.getInstance().getEffect());
				GameManager.getInstance().setEffect(0);
				buttons.get(1).setText("音效关");
			}
		}
	};

	/**
	 * Buttons 0 and 1 keep their own toggles. Buttons 2 and 3 share the caller's listener, and
	 * their names ("2" and "3", set in build) are what tell them apart.
	 */
	public void setClickListener(SingleClickListener clickListener) {
		this.clickListener = clickListener;
		for (int i = 0; i < buttons.size(); i++) {
			TextButton tb = buttons.get(i);
			if (i == 0) {
				tb.addListener(musicListener);
			} else if (i == 1) {
				tb.addListener(soundListener);
			} else
				tb.addListener(clickListener);
		}
	}

	@Override
	public void build() {
		Division backgroud = new Division(
				LoadPubAssets.atlas_public.findRegion("375"));
		add(backgroud);

		strArray = new String[] { "声音", "音效", "回到游戏", "退出战斗" };
		buttons = new ArrayList<TextButton>();
		for (int i = 0; i < strArray.length; i++) {
			TextButton button = new TextButton(strArray[i],
					LoadPubAssets.skin);
			button.setName(String.valueOf(i));
			buttons.add(button);
			backgroud.add(button);
			// row() starts a new table row after each button, which stacks them vertically with 10
			// px of top padding.
			backgroud.row().padTop(10);
		}

		if (GameManager.getInstance().getVolume() == 0) {
			buttons.get(0).setText("声音关");
		} else {
			buttons.get(0).setText("声音开");
		}

		if (GameManager.getInstance().getEffect() == 0) {
			buttons.get(1).setText("音效关");
		} else {
			buttons.get(1).setText("音效开");
		}
	}

	@Override
	public Dialog show(Stage stage) {
		Singleton.getIntance().setGamePause(true);
		return super.show(stage);
	}

	@Override
	public void hide() {
		super.hide();
		// The pause flag is cleared only after the base hide has run.
		Singleton.getIntance().setGamePause(false);
	}
}
