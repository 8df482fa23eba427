package calsaTor;

/**
* This class is a singleton. It controls and keeps some variables from the project.  
* Project: Tracer File to NS-2 format 
*/
public class Controls {
    /**
     * Built on first use by createInstance. Every window and the Viewport share this one object
     * and read and write its package fields directly.
     */
    private static Controls INSTANCE = null; /** Instance to keep the singleton */
    private String version; /** Version of this application */
    private String URLSupport; /** URL support to report errors on the application */
    
    // Variables used to control variables related with parameters
    int updateGap; /** Waiting time to refresh the panel (in mili-seconds) */
    /**
     * Used as a divisor of the view width and height, so it must be above zero. Each axis draws
     * numberGrids+1 lines.
     */
    int numberGrids; /** Number of grids (in x and y) */
    
    // Variables used to check transition mode
    boolean stop; /** Static display */
    boolean stepbystep; /** Advance by a step */
    /**
     * This flag lasts one frame. The next paint resets the nodes and the clock, then sets it back
     * to false.
     */
    boolean clear; /** Clear all data */
    
    // Variables used to check status of the window and panel
    boolean windowActive; /** Makes sure the console panel is active */
    boolean windowInitialPositionActive; /** Makes sure the initial position panel is active */
    boolean windowSpeedHistogramActive; /** Makes sure the speed histogram panel is active */
    boolean windowHistogramXActive; /** Makes sure the histogram in X panel is active */
    boolean windowHistogramYActive; /** Makes sure the histogram in Y panel is active */
    
    boolean activeGrids; /** Make the grids on the console panel */
    boolean invertY; /** Invert the Y coordinates on the console panel */
    boolean seeIDs; /** See the IDs of the nodes on the console panel */
    
    /**
     * True only while moveNodes is updating the nodes.
     */
    boolean painting; /** If the app is painting or not */
    boolean isLinux; /** To know if the computer is running in a linux system or not */
    boolean shifted; /** Changes the dimension the panel when a limitation is reached */
    boolean analyzedInvoked; /** If the analyzed method was invoked from another class or not */
    
    /**
     * Simulated seconds added to the clock per painted frame; 0.1 means ten frames per simulated
     * second.
     */
    double threshold; /** Time interval used in the animation */
    /**
     * Simulated time reached by the last node update. NEGATIVE_INFINITY means no time has been
     * recorded since start or the last clear.
     */
    double timeFinished;
    double minX; /** Minimum X on the display */
    double maxX; /** Maximum X on the display */
    double minY; /** Minimum Y on the display */
    double maxY; /** Maximum Y on the display */
    double offsetX; /** Offset X on the display */
    double offsetY; /** Offset y on the display */
    double valuesx[]; /** Values in x axis */
    double valuesy[]; /** Values in y axis */
    
    private Controls() {
        // Used to set up the basic version of this application
        version = "3.5.0";
        URLSupport = "https://support.example/projects/tracer";
        
        // Initiate the values used to control variables related to parameters
        updateGap = 0;
        numberGrids = 10;
        
        // Initiate the variables used to check the transition mode
        stop = true;
        // Lets exactly one frame advance while stop is true. Viewport sets it back to false at the
        // end of that paint.
        stepbystep = false;
        
        // Initiate the variables used to check the status of the window and panel
        clear = false;
        windowActive = false;
        windowInitialPositionActive = false;
        windowSpeedHistogramActive = false;
        windowHistogramXActive = false;
        windowHistogramYActive = false;
        
        activeGrids = true;
        invertY = false;
        seeIDs = true;
        
        painting = false;
        isLinux = false;
        shifted = false;
        analyzedInvoked = false;
        
        threshold = 0.1;
        timeFinished = Double.NEGATIVE_INFINITY;
        minX = 0;
        maxX = 0;
        minY = 0;
        maxY = 0;
        offsetX = 0;
        offsetY = 0;
    }
    
    /** Creates an instance of Controls if it doesn't exists */
    private static void createInstance(){
        // The second check inside the lock keeps two threads that both saw null from each building
        // an instance.
        if(INSTANCE == null){
            synchronized(Controls.class){
                if(INSTANCE == null){
                    INSTANCE = new Controls();
                }
            }
        }
    }
    
    /** Gets the only instance of Controls */
    public static Controls getInstance(){
        createInstance();
        return INSTANCE;
    }
    
    /** Gets the version of this application */
    public String getVersion(){
        return version;
    }
    
    /** Gets the URL support of this application */
    public String getURLSupport(){
        return URLSupport;
    }
}
