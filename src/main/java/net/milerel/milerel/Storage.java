/*
 * Keeps the client settings in a libGDX Preferences store named by title, with one getter and
 * setter per key. Each getter gives a default when the key is absent, and each setter flushes at
 * once. init writes every value back through its setter, so after construction or reset each key
 * holds either its stored value or its default. setCardDeck and setCardSet ignore invalid values
 * and keep what is stored.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import net.milerel.common.MiscSrv;

class Storage 
{
	private Preferences prefs;

	private String clientId;
	private String password;
	private String host;
	private int port;
	private String langPref;
	private String email;
	private String cardDeck;
	private String newsLastModified;
	private int cardSet;

	public Storage(String title) {
		prefs = Gdx.app.getPreferences(title);
		// prefs must be set before init, since init reads and writes through it.
		init();
	}

	// writes every value back so that missing entries get their defaults stored
	void init() {
		setClientId(getClientId());
		setPassword(getPassword());
		setHost(getHost());
		setPort(getPort());
		setLangPref(getLangPref());
		setEmail(getEmail());
		setCardDeck(getCardDeck());
		setNewsLastModified(getNewsLastModified());
		setCardSet(getCardSet());
	}

	public void reset() {
		// After clearing, init stores the defaults again, so getters keep working without absent
		// keys.
		prefs.clear();
		init();
	}


	public void setClientId(String s) {
		prefs.putString("clientId", s);
		// Every setter flushes, so init writes to disk once per setting, nine times in all.
		flush();
	}

	public String getClientId() {
		return prefs.getString("clientId", MiscSrv.DEFAULT_ID);
	}

	public void setPassword(String s) {
		prefs.putString("password", s);
		flush();
	}

	public String getPassword() {
		return prefs.getString("password", MiscSrv.DEFAULT_PW);
	}

	public void setHost(String s) {
		prefs.putString("host", s);
		flush();
	}

	public String getHost() {
		return prefs.getString("host", MiscSrv.issHost);
	}

	public void setPort(int p) {
		prefs.putInteger("port", p);
		flush();
	}

	public int getPort() {
		// The default port is the sum of MiscSrv.issPort and MiscSrv.issTcpOffset.
		return prefs.getInteger("port", MiscSrv.issPort + MiscSrv.issTcpOffset);
	}

	public void setLangPref(String s) {
		prefs.putString("langPref", s);
		flush();
	}

	public String getLangPref() {
		return prefs.getString("langPref", "");
	}

	public void setEmail(String s) {
		prefs.putString("email", s);
		flush();
	}

	public String getEmail() {
		return prefs.getString("email", "");
	}

	public void setCardDeck(String s) {
		// A code is stored only when MiscSrv.cardDeckIndex accepts it (index >= 0); otherwise the
		// old value stays and getCardDeck keeps returning it or "E4".
		if (MiscSrv.cardDeckIndex(s) >= 0) {
			prefs.putString("cardDeck", s);
			flush();
		}
	}

	public String getCardDeck() {
		return prefs.getString("cardDeck", "E4");
	}

	public void setNewsLastModified(String s) {
		prefs.putString("newsLastModified", s);
		flush();
	}

	public String getNewsLastModified() {
		// The default is the string "0", not a number.
		return prefs.getString("newsLastModified", "0");
	}

	private void flush() {
		prefs.flush();
	}

	public void setCardSet(int v) {
		// Only 0 and 1 are stored; a call with 2, for example, leaves the stored set unchanged.
		if (v == 0 || v == 1) {
			prefs.putInteger("cardSet", v);
			flush();
		}
	}

	public int getCardSet() {
	/* default to set 1 on large screens, set 0 otherwise */
		return prefs.getInteger("cardSet", MileRel.largeScreen() ? 1 : 0);
	}
};
