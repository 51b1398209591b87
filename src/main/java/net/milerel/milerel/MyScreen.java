/*
 * Base for the app's screens: each owns a Stage on app.viewport and routes input to it when shown.
 * Under app's mutex, render runs, in this order: stage act, app background, viewport apply, the
 * subclass's myRender, then stage draw. resize, hide, pause and resume are fixed no-ops, and
 * deckChanged, languageChanged and tick are empty hooks.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Stage;

public abstract class MyScreen implements Screen {
	protected final MileRel app;
	protected final Stage stage;

	public MyScreen(MileRel app) {
		this.app = app;
		stage = new Stage(app.viewport);
	}

	// methods using IO/shared objects are synchronized 
	@Override
	public final void render(float delta)
	{
		synchronized (app.getMutex()) {
			stage.act();
			app.drawBackground();
			stage.getViewport().apply();
			myRender(delta);
			stage.draw();
		}
	}

	protected abstract void myRender(float delta);

	@Override
	public final void resize(int width, int height) {
	}

	@Override
	public void show() {
		synchronized (app.getMutex()) {
			Gdx.input.setInputProcessor(stage);
		}
	}

	@Override
	public final void hide() {
	}

	@Override
	public final void pause() {
	}

	@Override
	public final void resume() {
	}

	@Override
	public void dispose() {
		synchronized (app.getMutex()) {
			stage.dispose();
		}
	}

	protected void deckChanged() {
	}
	protected void languageChanged() {  
	}
	protected void tick() { 
	}
}
