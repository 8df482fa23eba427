package calsaTor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Class used to set the panel where the movements are showed
 */
public class Viewport extends JPanel{
    List<Integer> list;
    Hashtable<Integer,Node> nodes;
    int VIEW_WIDTH, VIEW_HEIGHT; /** View width and height */
    int cursor;
    double X_MIN, Y_MIN, X_MAX, Y_MAX;
    double time, minTime, maxTime, timeLimit;
    double nextTime, deltaTime; /** Time interval used to update the nodes */
    boolean firsTime, finalMovement;
    BigDecimal bd; /** Used to round a decimal */
    Timer t;
        
    /** Creates a new instance of Viewport */
    public Viewport(Hashtable<Integer, Node> nodes, double xmin, double ymin, double xmax, double ymax,
            double mint, double maxt, int w, int h) {
        // General purpose variables
        X_MIN = xmin;
        // The bounds are stored, but drawing scales from 0 to X_MAX and Y_MAX only.
        Y_MIN = ymin;
        X_MAX = xmax;
        Y_MAX = ymax;        
        minTime = mint;
        maxTime = maxt;
        time = mint;
        timeLimit = 0.0;
        
        // Dimension of the panel
        VIEW_WIDTH = w;
        VIEW_HEIGHT = h;
        
        // Variables used to update the nodes
        deltaTime = 0.1; // Time interval used to update the nodes
        nextTime = deltaTime;
        
        firsTime = true;
        finalMovement = false;
        
        cursor = 1;
        this.nodes = nodes;
        // Ids are sorted once here. Table row j follows this order, and the list is never
        // refreshed.
        list = Collections.list(nodes.keys());
        Collections.sort(list);
        
        // Method invoked to make the action and repaint the panel
        t = new javax.swing.Timer(1, new TimerAction());        
        // Timer ticks run on the Swing event thread. Each tick sleeps updateGap ms there before
        // asking for a repaint, so updateGap sets the frame rate.
        t.start();
    }
    
    // Inner class to handle the repaint
    class TimerAction implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent e){
            try {
                // The sleep holds the event thread, so input waits as well.
                Thread.sleep(Controls.getInstance().updateGap);
            } catch (InterruptedException ex) {
                Logger.getLogger(Viewport.class.getName()).log(Level.SEVERE, null, ex);
            }
            repaint();
        }
    }
    
    /** Paints the grid on the panel */
    public void paintGrid(Graphics2D g2d){
        double i, divx, divy, backup, plus;
        int ind;
        DecimalFormat df = new DecimalFormat("0.#");
        
        // Pixels between grid lines.
        divx = ((double)VIEW_WIDTH)/Controls.getInstance().numberGrids;
        divy = ((double)VIEW_HEIGHT)/Controls.getInstance().numberGrids;
        backup = 0;
        // Data units per grid step. Example: width 500, 10 grids and X_MAX 200 give 50 px per step
        // and labels 0, 20, ..., 200.
        plus = (divx*X_MAX)/VIEW_WIDTH;
        
        // Grid for X
        g2d.setFont(new Font("Serif", Font.PLAIN, 9));
        // The 40 px margin matches the +40 offset used in paintNodes.
        for(ind = 0, i = 40; ind <= Controls.getInstance().numberGrids; ind++){
            g2d.setColor(Color.BLACK);
            if(!Controls.getInstance().invertY){
                g2d.drawString(df.format(backup), (float)(i-5), VIEW_HEIGHT + 55);
            }
            else{
                 g2d.drawString(df.format(backup),(float)(i-5), 35);
            }
            g2d.setColor(Color.GRAY); // Previous lines
            g2d.draw(new Line2D.Double(i, 40, i, VIEW_HEIGHT + 40));
            backup += plus;
            i += divx;
        }
        
        // Grid for Y
        backup = 0;
        plus = (divy*Y_MAX)/VIEW_HEIGHT;
        for(ind = 0, i = 40; ind <= Controls.getInstance().numberGrids; ind++){
            // Division for Y
            g2d.setColor(Color.BLACK);
            // The first line gets no label. Without invertY, labels are placed from the bottom so
            // values grow upward.
            if(i != 40){
                if(!Controls.getInstance().invertY){
                    g2d.drawString(df.format(backup), 15, (float)(VIEW_HEIGHT + 80 - i));
                }
                else{
                    g2d.drawString(df.format(backup), 15, (float)(i+2));
                }
            }
            g2d.setColor(Color.GRAY); // Previous lines
            g2d.draw(new Line2D.Double(40, i, VIEW_WIDTH + 40, i));
            backup += plus;
            i += divy;
        }
    }
    
    /**
     * Paints the nodes on the panel
     */
    public void paintNodes(Graphics2D g2d){
        Node n = null;
        int j, countNodesFinished;
        j = countNodesFinished = 0;
        
        g2d.setFont(new Font("Serif", Font.PLAIN, 10));
        for(Integer number: list){
            n = nodes.get(number);
            // Clear all data if it's active
            if(Controls.getInstance().clear){
                // The reset happens before drawing, so this same frame already shows the start
                // positions.
                n.x = n.x0;
                n.y = n.y0;
                n.ind = 0;
                n.speed = 0;
                n.finished = false;
                n.angleGlobal = 0;
                n.antTime = 0;
            }
            
            // Calculations and draw shape
            if(!Controls.getInstance().invertY){
                 // The nodes are drawing
                if(Controls.getInstance().seeIDs){
                    // pixel = x*VIEW_WIDTH/X_MAX + 40, with an X_MAX of 0 replaced by 1. Example:
                    // X_MAX 100, width 500 and x 50 give 290. Y is flipped so that larger y draws
                    // higher.
                    g2d.drawString(Integer.toString(n.idNode),
                            (float)((n.x*VIEW_WIDTH)/((X_MAX == 0)?1:X_MAX)+40),(float)(VIEW_HEIGHT-(n.y*VIEW_HEIGHT)/((Y_MAX == 0)?1:Y_MAX)+40));
                }
                // A zero-length line under the 3 px stroke draws the node as a dot.
                g2d.draw(new Line2D.Double((n.x*VIEW_WIDTH)/((X_MAX == 0)?1:X_MAX)+40,VIEW_HEIGHT-(n.y*VIEW_HEIGHT)/((Y_MAX == 0)?1:Y_MAX)+40,(n.x*VIEW_WIDTH)/
                    ((X_MAX == 0)?1:X_MAX)+40,VIEW_HEIGHT-(n.y*VIEW_HEIGHT)/((Y_MAX == 0)?1:Y_MAX)+40));
            }
            else{
                if(Controls.getInstance().seeIDs){
                    g2d.drawString(Integer.toString(n.idNode),
                            (float)((n.x*VIEW_WIDTH)/((X_MAX == 0)?1:X_MAX)+40),(float)((n.y*VIEW_HEIGHT)/((Y_MAX == 0)?1:Y_MAX)+40));
                }
                g2d.draw(new Line2D.Double((n.x*VIEW_WIDTH)/((X_MAX==0)?1:X_MAX)+40,(n.y*VIEW_HEIGHT)/((Y_MAX==0)?1:Y_MAX)+40,(n.x*VIEW_WIDTH)/ 
                    ((X_MAX==0)?1:X_MAX)+40,(n.y*VIEW_HEIGHT)/((Y_MAX==0)?1:Y_MAX)+40));
            }
            Simulation.modifyJTable(j,n.x,n.y,n.speed);
            if(n.finished){
                countNodesFinished++;
            }
            j++;
        }
        
        // With no nodes both counts are 0, so the run ends at once. The run stays ended until a
        // clear.
        if(countNodesFinished == nodes.size()){
            finalMovement = true;
        }
    }
    
    /** Moves the nodes */
    public void moveNodes(double currentTime, double delta){
        // Hashtable order does not matter for the positions, but it decides which node writes
        // timeFinished last.
        int next = 0;
        Controls.getInstance().painting = true;
        Enumeration<Integer> ids = this.nodes.keys();
        
        while(ids.hasMoreElements()){
            next = ids.nextElement();
            nodes.get(next).updatePosition2(currentTime, delta);
        }
        Controls.getInstance().painting = false;
    }
    
    /** Draws the strings on the panel */
    public void drawStrings(double t, Graphics2D g2d){
        DecimalFormat df;
        double newTime = t;
        
        // Verification for final movement
        if(finalMovement){
            // Runs on every frame while the run is ended.
            g2d.setFont(new Font("SansSerif", Font.BOLD, 14));
            g2d.drawString("Simulation has ended!", VIEW_WIDTH/2-15f, 15f);
            Simulation.endSimulation(this.getClass().getResource("/img/play_button.png"));
            // After the end, the label shows the real arrival time instead of the frame clock.
            newTime = Controls.getInstance().timeFinished;
        }

        g2d.setFont(new Font("SansSerif", Font.PLAIN, 12));
        g2d.drawString("Number of nodes: "+nodes.size(), 15f, 12f);
        df = new DecimalFormat("0.00");
        g2d.drawString("Current time: "+df.format(newTime)+" secs", 15f, 24f);
    }
    
    /**
     * Method used to paint every action
     */
    @Override
    public void paintComponent(Graphics g){
        double newTime;
        Graphics2D g2d;
        
        clear(g);        

        // Reset the time when all data is cleared
        if(Controls.getInstance().clear){
            // The clock is reset here, and the nodes later in paintNodes; both happen in the same
            // frame before the flag is cleared, and that frame does not move the nodes.
            time = minTime;
            finalMovement = false;
            Controls.getInstance().timeFinished = Double.NEGATIVE_INFINITY;
        }
                
        // Painting of the panel
        g2d = (Graphics2D)g;
        newTime = time;
        g2d.setColor(Color.BLUE);        
        // The label shows the time before this frame's step.
        drawStrings(newTime, g2d);
        
        // Modify the time according to the delta time used to move the node and its transisiton state
        if((!Controls.getInstance().stop || Controls.getInstance().stepbystep) && !finalMovement && !Controls.getInstance().clear){
            // Runs when not stopped, or once per step request. Nothing advances after the end or
            // in a clear frame, whose nodes are put back only after this step.
            moveNodes(time, Controls.getInstance().threshold);
            time += Controls.getInstance().threshold;
            // Rounding to two decimals stops repeated additions from drifting. For example,
            // 0.1+0.2 gives 0.30000000000000004 without it.
            bd = new BigDecimal(time).setScale(2, RoundingMode.HALF_EVEN);
            time = bd.doubleValue();
        }
            
        // Drawing of the grids of the panel
        if(Controls.getInstance().activeGrids){
            g2d.setStroke(new BasicStroke(0.5f));
            paintGrid(g2d);
        }
        
        // Draw all nodes
        g2d.setStroke(new BasicStroke(3f));
        g2d.setColor(Color.BLACK);
        paintNodes(g2d);
        
        // Reset the variables used for moving
        Controls.getInstance().stepbystep = false;
        // One-shot flags, consumed by this frame.
        Controls.getInstance().clear = false;
    }
    
    /**
     * Sets up the animation
     */
    public void setAnimation(){
        t.start(); // Start animation
    }
    
    /**
     * Clears the content of the panel
     */
    protected void clear(Graphics g){
        super.paintComponent(g);
    }
}
