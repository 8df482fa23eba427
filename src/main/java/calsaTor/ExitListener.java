package calsaTor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Exit class for console window
 */
public class ExitListener extends WindowAdapter{

    @Override
    public void windowClosing(WindowEvent event){
        // Closing the console also sets stop, so no further frames advance.
        Controls.getInstance().windowActive = false; // The window terminates
        Controls.getInstance().stop = true; // The window is static
    }
}
