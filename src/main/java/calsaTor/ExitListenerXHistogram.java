package calsaTor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Exit class for histogram of values in x window
 */
public class ExitListenerXHistogram extends WindowAdapter{
    
    @Override
    public void windowClosing(WindowEvent event){
        // Only clears the active flag; the animation state is untouched.
        Controls.getInstance().windowHistogramXActive = false;        
    }
}
