package com.selrozo.movescount.host;

import com.selrozo.movescount.rest.BackendUrl;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The device's part, for running the app by hand: starts the manifest's launcher activity (or the
 * activity named by -Dapp.activity, as "am start" would) and follows the activities it starts (see
 * Device, which also sets the device's switches). With -Dapp.signIn=EMAIL:PASSWORD the host taps
 * "Sign in" on the tour and plays the browser for the sign-in page; -Dapp.steps plays the user's
 * steps (Device.play). Then it prints the visible views of the screen it lands on (after every step
 * too with -Dapp.print=each) and writes target/screen.png. The app's storage is kept between runs in
 * the -Dapp.data folder (see DeviceApplication). The app talks to the backend named by -Dapp.backend,
 * or else to a local one (stubs/backend) that DeviceApplication starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        System.out.println("Backend: " + System.getProperty(BackendUrl.PROPERTY));
        Device device = new Device();
        try {
            device.start(device.launchIntent(System.getProperty("app.activity", "")));
            String signIn = System.getProperty("app.signIn", "");
            if (!signIn.isEmpty()) {
                device.signIn(signIn.substring(0, signIn.indexOf(':')), signIn.substring(signIn.indexOf(':') + 1));
            }
            device.settle();
            boolean each = System.getProperty("app.print", "").equals("each");
            device.play(System.getProperty("app.steps", ""), each);
            if (device.showing()) {
                device.print();
                File png = new File("target/screen.png");
                device.picture(png);
                System.out.println("Picture: " + png.getAbsolutePath());
            }
        } finally {
            DeviceApplication.saveData();
        }
    }
}
