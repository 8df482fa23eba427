package calsaTor;

/**
 * Object used to keep the movements in the NS-2 simulation and the node private attributes.
 */
public class Movement {
    /**
     * From time on, the node heads for (x, y) at speed. Node walks movs in list order, so the
     * entries must be sorted by time.
     */
    int idNode;
    double time;
    double x;
    double y;
    double speed;
    
    /** Creates a new instance of Movement */
    public Movement() {
        idNode = 0;
        y = 0.0;
        x = 0.0;
        speed = 0;
        time = 0.0;
    }
    
    /** Creates a new instance of Movement */
    public Movement(int _idNode, double _time, double _x, double _y, double _speed){
        idNode = _idNode;
        time = _time;
        x = _x;
        y = _y;
        speed = _speed;
    }
    
    /** Prints the movement on the console */
    public void printMovement(){
        System.out.println("id: "+idNode+" time: "+time+" x: "+x+" y: "+y+" speed "+speed);
    }
}
