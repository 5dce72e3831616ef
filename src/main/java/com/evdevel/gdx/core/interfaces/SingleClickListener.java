/*
 * A ClickListener with no additions; callers override clicked to react.
 */
package com.evdevel.gdx.core.interfaces;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class SingleClickListener extends ClickListener {
}
