/*
 * Clears the speed-histogram window's active flag in the shared Controls singleton when the user
 * closes that window.
 */
package calsaTor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Exit class for speed histogram window
 */
public class ExitListenerSpeedHistogram extends WindowAdapter{
    
    @Override
    public void windowClosing(WindowEvent event){
        Controls.getInstance().windowSpeedHistogramActive = false;
    }
}
