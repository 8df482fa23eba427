/*
 * Follows a list of timed Movement waypoints, moving x and y in straight lines at each waypoint's
 * speed. getAngle gives the heading to a waypoint. updatePosition and updatePosition2 each advance
 * one time step, snap overshoot onto the waypoint and set finished at the last one. ind,
 * angleGlobal and antTime persist between calls, so each step continues from the previous one.
 */
package calsaTor;

import java.util.ArrayList;

/**
 * Object used to keep the simulation information.
 */
public class Node {
    int idNode;
    int ind;
    double x;
    double y;
    /**
     * Starting position, copied back into x and y by Viewport when the display is cleared.
     */
    double x0;
    double y0;
    double speed;
    boolean finished;
    ArrayList<Movement> movs;
    double angleGlobal;
    /**
     * Time already spent on the current segment by updatePosition2; zero marks a segment's start.
     */
    double antTime;
    private static final double EPSILON = 0.000000001;
    
    // Constructors
    public Node() {
        antTime = 0.0;
        speed = 0;
        y = 0;
        x = 0;
        ind = 0;
        idNode = 0;
        movs = new ArrayList<>();
        finished = false;
    }
    
    /**
     * Leaves movs null and x0, y0, angleGlobal and antTime at zero.
     */
    public Node(int _idNode, double x, double y, int _ind, double _speed) {
        this.x = x;
        this.y = y;
        idNode = _idNode;
        ind = _ind;
        speed = _speed;
        finished = false;
    }
    
    // Methods
    /** Prints the identification and current position of the node */
    public void printNode(){
        System.out.println("Id: "+idNode+" x: "+x+" y: "+y);
    }
    
    /** Gets the angle in direction of the node */
    public double getAngle(double xf, double yf){
        double dot, angle;
        
        // Reduces to |dx| / distance; for a target 3 right and 4 up, 9 / (5 * 3) = 0.6, so acos
        // gives 0.927 rad.
        dot = (Math.pow((xf-this.x), 2.0))/(Math.sqrt(Math.pow((xf-this.x), 2.0) + Math.pow((yf-this.y), 2.0))*
                Math.sqrt(Math.pow((xf-this.x), 2.0)));
        
        // Verification to assign arbitrary movements
        if(Math.abs(xf-this.x) <= Node.EPSILON){
            // Avoids 0/0 when the move is vertical or zero; a cosine of 0 gives pi/2.
            dot = 0;
        }
        
        // dot is non-negative, so acos gives 0..pi/2; the branches below fold it into the quadrant
        // matching the signs of dx and dy.
        angle = Math.acos(dot); // Radians
        
        // The angle has to be corrected depending of the position
        if(xf < x && yf >= y){
           // For 3 left and 4 up: -(0.927 + pi) = -4.069 rad, cos -0.6, sin 0.8.
           angle = -1.0*(angle+Math.PI); // Medio izquierda hacia abajo
        }
        else if(xf < x && yf < y){
           angle = -1.0*(Math.PI-angle); // Medio izquierda hacia arriba
        }
        else if(xf >= x && yf < y){
           angle = -(angle); // Medio derecha hacia arriba
        }
        
        return angle;
    }

    /** Updates the position of the node by an instant of time */
    public void updatePosition(double currentTime, double deltaTime){
        double deltax, deltay;
        boolean ifnew = false;
        
        // Verification of consistency
        if(ind >= movs.size()) {
            ind = (movs.size()-1);
        }

        // Incrementation index
        if(ind+1 < movs.size() && currentTime >= movs.get(ind+1).time) {
            // Moves on at most one waypoint per call, once that waypoint's time is reached.
            ind++;
            ifnew = true;
        }

        Movement mov = movs.get(ind);        

        // Verifications
        if(ifnew || ind == 0){
            angleGlobal = getAngle(mov.x, mov.y);
        }            

        if(currentTime >= mov.time){
            // Update position of the node
            deltax = mov.speed*Math.cos(angleGlobal);
            deltay = mov.speed*Math.sin(angleGlobal);

            x += mov.speed*Math.cos(angleGlobal)*deltaTime;
            y += mov.speed*Math.sin(angleGlobal)*deltaTime;
            speed = mov.speed;

            // Overshoot snaps onto the waypoint: speed 2 for 0.1 s from x 9.9 toward 10 gives
            // 10.1, set back to 10.
            if((deltax > 0 && x > mov.x) || (deltax < 0 && x < mov.x)){
                x = mov.x;
            }

            if((deltay > 0 && y > mov.y) || (deltay < 0 && y < mov.y)){
                y = mov.y;
            }

            if(Math.abs(x-mov.x) <= Node.EPSILON && Math.abs(y-mov.y) <= Node.EPSILON && ind+1>=movs.size()){
                finished = true;
            }
        }
    }
    
    /** Updates the position of the node by an instant of time */
    public void updatePosition2(double currentTime, double deltaTime){
        double deltax, deltay, modtime, timetemp;
        boolean stepDone = false;
        boolean movementEnded = false;

        if(currentTime < movs.get(ind).time){
            return;
        }
        
        while(stepDone == false){
        
            if(antTime <= 0){
                angleGlobal = getAngle(movs.get(ind).x,movs.get(ind).y);
            }

            if(ind < movs.size() - 1 && movs.size() != 1){ 

                // Time left in this segment after the time already spent on it.
                modtime = movs.get(ind+1).time-(movs.get(ind).time+antTime);            

                // The rest of the segment fits, so the leftover step carries into the next segment
                // on another loop pass: segment 1 to 2 s, antTime 0.95, step 0.1 leaves 0.05 for
                // the next one.
                if(modtime <= deltaTime){
                    deltaTime-=modtime;
                    movementEnded = true;
                    if(deltaTime <= EPSILON){
                        stepDone = true;
                    }
                    antTime = 0.0;
                }
                else{
                    modtime = deltaTime;
                    stepDone = true;
                    movementEnded = false;
                    antTime+=deltaTime;   
                }

                // Calculations of the next movement
                deltax = movs.get(ind).speed*Math.cos(angleGlobal);
                deltay = movs.get(ind).speed*Math.sin(angleGlobal);

                x += deltax*modtime;
                y += deltay*modtime;
                speed = movs.get(ind).speed;

                // Static movement
                if((deltax > 0 && x > movs.get(ind).x) || (deltax < 0 && x < movs.get(ind).x)){
                    x = movs.get(ind).x;
                }

                if((deltay > 0 && y > movs.get(ind).y) || (deltay < 0 && y < movs.get(ind).y)){
                    y = movs.get(ind).y;
                }

                currentTime+=modtime;
                // Shared by all nodes, so the last node updated sets it.
                Controls.getInstance().timeFinished = currentTime;
            }
            else{
                deltax = movs.get(ind).speed*Math.cos(angleGlobal);
                deltay = movs.get(ind).speed*Math.sin(angleGlobal);

                x += deltax*deltaTime;
                y += deltay*deltaTime;
                speed = movs.get(ind).speed;
                timetemp = 0;

                if((deltax > 0 && x > movs.get(ind).x) || (deltax < 0 && x < movs.get(ind).x)){
                    // Time actually needed to reach the target: 9.9 to 10 at speed 2 is 0.05 s, so
                    // the recorded time advances 0.05, not the full step; a y overshoot overrides
                    // it.
                    timetemp = (movs.get(ind).x-(x-deltax*deltaTime))/deltax;
                    x = movs.get(ind).x;
                }

                if((deltay > 0 && y > movs.get(ind).y) || (deltay < 0 && y < movs.get(ind).y)){
                    timetemp = (movs.get(ind).y-(y-deltay*deltaTime))/deltay;
                    y = movs.get(ind).y;
                }

                deltaTime = (timetemp > 0) ? timetemp : deltaTime;
                currentTime+=deltaTime;
                Controls.getInstance().timeFinished = currentTime;
                stepDone = true;
                movementEnded = false;
            }

            if(Math.abs(x-movs.get(ind).x) <= Node.EPSILON && Math.abs(y-movs.get(ind).y) <= Node.EPSILON && ind+1 >= movs.size()){
               finished = true;
            }

            // Advancing only after the segment ends lets the next pass start it with antTime 0.
            if(movementEnded){ ind++; }
        }
    }
}
