/*
 * Builds a framed modal panel that holds a close button, a title image and a ListView of purchase
 * rows. Each row is a ChongzhiItem made from one entry of a fixed price table. Its button passes
 * that entry's billing index to the GameManager listener through doBilling. All rows are created
 * in build() and stored in the adapter, which hands them back unchanged, so the rows exist before
 * the list is shown.
 */
package org.evdevel.xzxy.dialog;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.evdevel.gdx.core.GameManager;
import com.evdevel.gdx.core.base.BaseDialog;
import com.evdevel.gdx.core.interfaces.SingleClickListener;
import com.evdevel.gdx.core.layout.Division;
import com.evdevel.gdx.core.ui.Adapter;
import com.evdevel.gdx.core.ui.ListView;
import com.evdevel.gdx.core.ui.TextImageButton;

import org.evdevel.xzxy.assets.LoadHomeAssets;
import org.evdevel.xzxy.assets.LoadPubAssets;
import org.evdevel.xzxy.drawables.DivisionDrawable;

public class ChongzhiDialog extends BaseDialog {
	@Override
	public void build() {
		NinePatch border = new NinePatch(
				LoadPubAssets.atlas_public.findRegion("62"), 40, 40, 40, 40);
		DivisionDrawable.DivisionDrawableStyle style = new DivisionDrawable.DivisionDrawableStyle(border, 0f, 0f);
		NinePatch ninePatch = new NinePatch(
				LoadPubAssets.atlas_public.findRegion("50"), 40, 40, 40, 40);
		DivisionDrawable dd = new DivisionDrawable(ninePatch, 960, 540, style);
		add(dd);

		// The division takes the drawable's size (960x540), so the close button and title
		// positions are measured from the drawable's own corners.
		Division division = new Division(dd.getWidth(), dd.getHeight());

		ImageButton close = new ImageButton(LoadPubAssets.skin, "close");
		close.addListener(new SingleClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				hide();
			}
		});
		// Pins the close button to the top-right corner: x is the width minus the button width,
		// and y is the height minus the button height, because libGDX's y axis grows upward.
		close.setPosition(division.getWidth() - close.getWidth(),
				division.getHeight() - close.getHeight());

		ListView listView = new ListView(900, 450, 0);
		Adapter<Division> adapter = new Adapter<Division>() {
			@Override
			public Actor getView(int position) {
				// Items are already actors, so the view for a position is the stored item itself;
				// nothing is created or recycled here.
				return getItem(position);
			}
		};

		// Each row is {amount, price, billing index}. Row 0 gives the name "1锭元宝", the intro
		// "获得1个元宝", price 10 and index "001". The middle column must be an Integer for the cast
		// below to succeed.
		Object[][] chargdata = { { 1, 10, "001" }, { 30, 200, "002" }, { 100, 600, "004" } };
		for (int i = 0; i < chargdata.length; i++) {
			adapter.addItem(new ChongzhiItem(chargdata[i][2].toString(), i, ""
					+ chargdata[i][0] + "锭元宝", "获得" + chargdata[i][0] + "个元宝",
					(Integer) chargdata[i][1]));
		}
		listView.setAdapter(adapter);

		Image titleImage = new Image(
				LoadHomeAssets.atlas_home.findRegion("350"));
		titleImage.setPosition(350, 480);

		// The -40 bottom pad moves the list's cell away from its default table placement by 40 px.
		division.add(listView).padBottom(-40).padLeft(10);
		division.addActor(close);
		division.addActor(titleImage);
		dd.addActor(division);

	}

	/**
	 * One 885x82 list row. The position picks the icon region name as position + 1059, so row 0
	 * uses "1059" and row 2 uses "1061". It also decides whether the row gets a background.
	 */
	public class ChongzhiItem extends Division {
		Division bg;
		Image iconImage;
		public ChongzhiItem(final String billingIndex, int position, String name,
				String intro, int price) {

			iconImage = new Image(LoadPubAssets.atlas_public
					.findRegion(""+(position + 1059)));

			setSize(885, 82);
			Division itemDivision;
			// Even positions get the nine-patch background and odd ones get none, which gives
			// alternating striped rows.
			if (position % 2 == 0) {
				itemDivision = new Division(new NinePatch(
						LoadPubAssets.atlas_public.findRegion("67"), 10, 10, 10,
						10));
			} else {
				itemDivision = new Division();
			}
			itemDivision.setSize(880, 80);

			TextImageButton goumaiButton = new TextImageButton(
					LoadHomeAssets.atlas_home.findRegion("17"),
					LoadPubAssets.skin, "red");

			goumaiButton.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					// Exceptions from the billing listener are caught and printed, so a failed
					// purchase call does not escape the click handler. The second argument is
					// always null.
					try {
						GameManager.getInstance().getListener().doBilling(billingIndex, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			Label nameL = new Label(name, LoadPubAssets.skin, "khaki");
			Label priceL = new Label(price + "点(1元=100点)", LoadPubAssets.skin, "khaki");
			Label introL = new Label(intro, LoadPubAssets.skin, "khaki");

			itemDivision.addActor(iconImage);
			itemDivision.addActor(nameL);
			itemDivision.addActor(introL);
			itemDivision.addActor(priceL);
			itemDivision.addActor(goumaiButton);

			// Children are placed at absolute coordinates inside the 880x80 row after they are
			// added. The icon is drawn at 70% scale.
			iconImage.setPosition(20, 20);
			iconImage.setScale(0.7f);
			nameL.setPosition(80, 20);
			introL.setPosition(200, 20);
			priceL.setPosition(480, 20);
			goumaiButton.setPosition(760, 12);

			add(itemDivision, true);
		}
	}
}
