/*
 * Builds the whole XzxyGame once on the headless backend, then finds menu buttons by their text,
 * clicks them through their ClickListeners, and inspects the dialog that ends up on top of the
 * stage. find walks the actor tree depth first and validates each Layout on the way, so sizes and
 * child rows are current before asserts read them. All tests share that one game and the
 * GameManager and Singleton instances, so a setting one test makes is still there for the next.
 */
package org.evdevel.xzxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.evdevel.gdx.core.GameManager;
import com.evdevel.gdx.core.ui.ListView;
import com.evdevel.gdx.core.ui.TextImageButton;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.evdevel.xzxy.assets.LoadPubAssets;
import org.evdevel.xzxy.dialog.AboutDialog;
import org.evdevel.xzxy.dialog.ChongzhiDialog;
import org.evdevel.xzxy.dialog.GamePause;
import org.evdevel.xzxy.dialog.HelpDialog;
import org.evdevel.xzxy.utils.Singleton;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game's menu opens each dialog, on the headless backend with the real assets and no GL. */
public class DialogsTest {
	/**
	 * Shared by every test and created once in start.
	 */
	static XzxyGame game;

	@BeforeClass
	public static void start() {
		// Creating the HeadlessApplication sets up Gdx before the game loads its assets; its own
		// GL is then replaced by the mock below.
		new HeadlessApplication(new ApplicationAdapter() {
		});
		// shaders and programs report compiled and linked
		Gdx.gl = Gdx.gl20 = mock(GL20.class, invocation -> {
			String name = invocation.getMethod().getName();
			// Any glCreate call returns handle 1, so shaders and programs seem to be created;
			// calls not handled here get Mockito's default values.
			if (name.startsWith("glCreate"))
				return 1;
			if (name.matches("glGet(Shader|Program)iv") && ((int) invocation.getArgument(1) == GL20.GL_COMPILE_STATUS
					|| (int) invocation.getArgument(1) == GL20.GL_LINK_STATUS))
				((IntBuffer) invocation.getArgument(2)).put(0, 1);
			return RETURNS_DEFAULTS.answer(invocation);
		});
		game = new XzxyGame();
		game.create();
	}

	/**
	 * Calls clicked straight on each ClickListener with a null event and no touch handling, so a
	 * listener that reads the event would fail here.
	 */
	static void click(Actor actor) {
		for (EventListener l : actor.getListeners())
			if (l instanceof ClickListener)
				((ClickListener) l).clicked(null, 0, 0);
	}

	@SuppressWarnings("unchecked")
	static <T extends Actor> List<T> find(Actor root, Class<T> type, List<T> found) {
		if (type.isInstance(root))
			found.add((T) root);
		if (root instanceof Layout)
			((Layout) root).validate();
		if (root instanceof Group)
			for (Actor child : ((Group) root).getChildren())
				find(child, type, found);
		return found;
	}

	/** Clicks the menu button and returns the dialog it put on the stage. */
	static <T extends Actor> T open(String button, Class<T> type) {
		// Clicks every TextButton whose text matches, not just the first.
		for (TextButton b : find(game.stage.getRoot(), TextButton.class, new ArrayList<TextButton>()))
			if (b.getText().toString().equals(button))
				click(b);
		// The dialog is taken as the last actor on the stage root; find on it validates its whole
		// tree, and the cast throws if the top actor is of another type.
		Actor last = game.stage.getActors().peek();
		find(last, Actor.class, new ArrayList<Actor>());
		return type.cast(last);
	}

	static Table rows(Actor dialog) {
		// The first ListView in the dialog, read as a ScrollPane, holds the Table of rows.
		return (Table) ((ScrollPane) find(dialog, ListView.class, new ArrayList<ListView>()).get(0)).getActor();
	}

	@Test
	public void helpListsItsRowsWithHeadings() {
		Table rows = rows(open("帮助", HelpDialog.class));
		// Of 18 rows, only 0, 9 and 13 use the skin's default label style, which the test takes as
		// the heading style.
		assertEquals(18, rows.getChildren().size);
		LabelStyle heading = LoadPubAssets.skin.get("default", LabelStyle.class);
		for (int i = 0; i < 18; i++) {
			Label label = find(rows.getChildren().get(i), Label.class, new ArrayList<Label>()).get(0);
			assertEquals("row " + i, i == 0 || i == 9 || i == 13, label.getStyle() == heading);
		}
	}

	@Test
	public void rechargeRowsHandTheirIndexToTheListener() {
		List<String> billed = new ArrayList<String>();
		// Replaces the billing listener with one that records each index and ignores the callback.
		GameManager.getInstance().setListener((index, callback) -> billed.add(index));
		ChongzhiDialog dialog = open("充值", ChongzhiDialog.class);
		assertEquals(3, rows(dialog).getChildren().size);
		for (TextImageButton buy : find(dialog, TextImageButton.class, new ArrayList<TextImageButton>()))
			click(buy);
		// Three rows give three buy buttons, clicked in order, which hand over 001, 002 and 004.
		assertEquals(List.of("001", "002", "004"), billed);
	}

	@Test
	public void pauseTogglesSoundAndThePauseFlag() {
		// Set before opening so the pause buttons build their labels from these values.
		GameManager.getInstance().setVolume(0.5f);
		GameManager.getInstance().setEffect(0);
		Singleton.getIntance().setLastSound(0);
		GamePause pause = open("暂停", GamePause.class);
		assertTrue(Singleton.getIntance().isGamePause());
		// The buttons are looked up by the actor names 0, 1 and 3.
		TextButton music = pause.findActor("0"), effect = pause.findActor("1");
		assertEquals("音效关", effect.getText().toString());
		// The first click sets the volume to 0 and the second restores 0.5.
		click(music);
		assertEquals(0, GameManager.getInstance().getVolume(), 0);
		assertEquals("声音关", music.getText().toString());
		click(music);
		assertEquals(0.5f, GameManager.getInstance().getVolume(), 0);
		assertEquals("声音开", music.getText().toString());
		// a saved 0 comes back as 1
		click(effect);
		assertEquals(1, GameManager.getInstance().getEffect(), 0);
		assertEquals("音效开", effect.getText().toString());
		// The button named 3 clears the pause flag.
		click(pause.findActor("3"));
		assertFalse(Singleton.getIntance().isGamePause());
	}

	@Test
	public void aboutWrapsItsTextInTheGivenLabel() {
		AboutDialog about = open("关于", AboutDialog.class);
		Label text = find(about, Label.class, new ArrayList<Label>()).stream()
				.filter(l -> l.getText().toString().equals("魔域苍穹")).findFirst().get();
		// The text label is sized 900 by 420 and wraps inside that width.
		assertEquals(900, text.getWidth(), 0);
		assertEquals(420, text.getHeight(), 0);
		assertTrue(text.getWrap());
	}
}
