/*
 * Sets up a 960x540 stage holding a full-screen table of four text buttons. The buttons open the
 * about, help, top-up and pause dialogs. Each frame clears the screen, advances the stage and
 * draws it.
 */
package org.evdevel.xzxy;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.evdevel.gdx.core.interfaces.SingleClickListener;

import org.evdevel.xzxy.assets.LoadHomeAssets;
import org.evdevel.xzxy.assets.LoadPubAssets;
import org.evdevel.xzxy.dialog.AboutDialog;
import org.evdevel.xzxy.dialog.ChongzhiDialog;
import org.evdevel.xzxy.dialog.GamePause;
import org.evdevel.xzxy.dialog.HelpDialog;

/**
 * 游戏入口: 960x540 的舞台, 每个按钮打开一个对话框
 */
public class XzxyGame extends ApplicationAdapter {
	public Stage stage;

	@Override
	public void create() {
		// Assets load first because the buttons and dialogs read the skin and the atlases.
		LoadPubAssets.load();
		LoadHomeAssets.load();
		stage = new Stage(new FitViewport(960, 540));
		// The stage must receive input for the buttons to get clicks.
		Gdx.input.setInputProcessor(stage);

		Table menu = new Table();
		menu.setFillParent(true);
		String[] names = { "关于", "帮助", "充值", "暂停" };
		for (int i = 0; i < names.length; i++) {
			// A per-iteration copy is captured so each listener opens its own dialog.
			final int index = i;
			TextButton button = new TextButton(names[i], LoadPubAssets.skin);
			button.addListener(new SingleClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					open(index);
				}
			});
			menu.add(button).width(200).pad(10).row();
		}
		stage.addActor(menu);
	}

	/**
	 * The index follows names: 0 about, 1 help, 2 top-up, any other value pause.
	 */
	private void open(int index) {
		switch (index) {
		case 0:
			new AboutDialog().show(stage);
			break;
		case 1:
			new HelpDialog().show(stage);
			break;
		case 2:
			new ChongzhiDialog().show(stage);
			break;
		default:
			final GamePause pause = new GamePause();
			// 回到游戏与退出战斗都关闭暂停
			pause.setClickListener(new SingleClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					pause.hide();
				}
			});
			pause.show(stage);
		}
	}

	@Override
	public void resize(int width, int height) {
		// true recentres the camera so the 960x540 world stays centred in the window.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0.1f, 0.1f, 0.15f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
	}

	@Override
	public void dispose() {
		stage.dispose();
	}
}
