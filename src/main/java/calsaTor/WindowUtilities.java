package calsaTor;

import java.awt.Color;
import java.awt.Container;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * A few utilities that simplify using windows in Swing.
 */
public class WindowUtilities {

    // setNativeLookAndFeel
    
    /** Tells system to use native look and feel.
     * Metal (Java) LAF is the default otherwise.
     */
    public static void setNativeLookAndFeel(){
        try{
            // On failure the default look and feel stays and only a message is printed.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch(Exception e){
            System.out.println("Error setting native LAF: " + e);
        }
    }
  
    // openInJFrame

    /** A simplified way to see a JPanel or other Container.
     * Pops up a JFrame with specified Container as the content pane.
     */
    public static JFrame openInJFrame(Container content, int width, int height, String title, Color bgColor, Hashtable<Integer,Node> nodes){
        // Creation of the console
        Simulation sim = new Simulation();
        // The Simulation frame receives the size, nodes and title. The content goes in through
        // setContentPaneToInternal.
        sim.myInitComponents(width, height, nodes);
        sim.setTitle(title);
        sim.setBackground(bgColor);
        content.setBackground(bgColor);
        sim.setContentPaneToInternal(content);
        // Closing disposes only this frame. ExitListener then marks the console inactive and stops
        // the animation.
        sim.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        sim.addWindowListener(new ExitListener());
        // A null argument centres the frame on the screen.
        sim.setLocationRelativeTo(null);
        sim.setVisible(true);
        
        return(sim);
    }
    
    /** A simplified way to see a JPanel or other Container.
     * Pops up a JFrame with specified Container as the content pane.
     */
    public static JFrame openInJFrameForInitialPosition(Container content, int width, int height, String title, Color bgColor){
        // Creation of the console
        JFrame frame;
        
        frame = new JFrame(title);
        frame.setSize(width, height);
        frame.setBackground(bgColor);
        content.setBackground(bgColor);
        frame.setContentPane(content);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // On close, the listener clears windowInitialPositionActive.
        frame.addWindowListener(new ExitListenerInitialPosition());
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        
        return(frame);
    }
    
    /** A simplified way to see a JPanel or other Container.
     * Pops up a JFrame with specified Container as the content pane.
     */
    public static JFrame openInJFrame(Container content, int width, int height, String title, Hashtable<Integer,Node> nodes){
        // Same as the full overload with a white background.
        return(openInJFrame(content, width, height, title, Color.white, nodes));
    }

    /** A simplified way to see a JPanel or other Container.
     * Pops up a JFrame with specified Container as the content pane.
     * The title is the class name of the content.
     */
    public static JFrame openInJFrame(Container content, int width, int height, Hashtable<Integer,Node> nodes){
        // Same as the full overload, using the content's class name as the title and a white
        // background.
        return(openInJFrame(content, width, height, content.getClass().getName(), Color.white, nodes));
    }
}
