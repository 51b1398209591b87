/*
 * Shared base for game panels: a WidgetGroup that fills its parent, starts hidden and passes
 * touches only to its children. setListener only reports an error through Misc.err.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import net.milerel.common.Misc;

class PanelBase extends WidgetGroup implements Panel {
	String name;
	GameScreen gs;

	public PanelBase(String string, GameScreen gss) {
		name = string;
		gs = gss;
		setFillParent(true);
		setVisible(false);
		setTouchable(Touchable.childrenOnly);
	}

	@Override
	public void setName(String string) {
        name = string; 
    }

    @Override
	public void setListener(MessageHandler he) {
        Misc.err("should not be called");
    }
}
