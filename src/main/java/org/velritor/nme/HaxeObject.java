package org.velritor.nme;

/**
 * The game's callback object: the game code hands one in and is called back through it.
 */
public interface HaxeObject {

	void call2(String function, Object arg0, Object arg1);

	void call3(String function, Object arg0, Object arg1, Object arg2);
}
