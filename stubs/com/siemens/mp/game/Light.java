// Stand-in for the Siemens device API com.siemens.mp.game.Light (the display backlight), which no
// registry serves. It only keeps the state that was asked for; no phone light is switched here.
package com.siemens.mp.game;

public class Light
{
	static boolean on;

	public static void setLightOn()
	{
		on = true;
	}

	public static void setLightOff()
	{
		on = false;
	}
}
