/*
 * Operations every game panel offers: listener, name, position, size and visibility.
 */
package net.milerel.milerel;

interface Panel {
	void setListener(MessageHandler he);
    void setName(String name);
    void setPosition(float x, float y);
    void setSize(float width, float height);
    void setVisible(boolean b);
}
