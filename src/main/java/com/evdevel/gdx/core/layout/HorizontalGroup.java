package com.evdevel.gdx.core.layout;

/**
 * 横向排列的一组控件
 */
public class HorizontalGroup extends com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup {
}
