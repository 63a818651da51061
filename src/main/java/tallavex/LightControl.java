package tallavex;

import com.siemens.mp.game.Light;

/**
 * Wrapper for Siemens Light control.
 */
public class LightControl {

    /**
     * Both calls go straight to the Siemens Light API, so they need that device library.
     */
    static void lightOn() {

        Light.setLightOn();
    }

    static void lightOff() {

        Light.setLightOff();
    }
}
